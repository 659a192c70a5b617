/*
 * Plain holder pairing an error code with its message, both as public mutable strings.
 */
package com.calsalia.app.maia.share.model;

public class ErrorBean {
    public String errCode;
    public String errMsg;

    public ErrorBean(String errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }


}
