/*
 * Carries a report response's message and code, plus an extra message and code. There are only
 * getters, so the fields stay null unless they are written directly, as Gson does when it
 * deserializes into fields.
 */
package com.calsalia.app.maia.sharp.model;

import java.io.Serializable;

public class SharpReportResultModel implements Serializable {
    private String message;
    private String code;
    private String extraMessage;
    private String extraCode;

    public SharpReportResultModel() {

    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    public String getExtraCode() {
        return extraCode;
    }

    public String getExtraMessage() {
        return extraMessage;
    }
}
