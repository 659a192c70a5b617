/*
 * Mutable result of a face verification, holding the verification type, stage, numeric code,
 * sub-code, message and certify id.
 */
package com.calsalia.app.maia.base.entity;

public class FaceProResponse {

    public FaceProModel.FaceType verifyType;
    public int stage;
    public int code;
    public String subCode;
    public String message;
    public String certifyId;

    public FaceProResponse() {
    }

    /**
     * Takes certifyId first, but otherwise assigns each argument to the field of the same name.
     */
    public FaceProResponse(String certifyId, FaceProModel.FaceType verifyType, int stage, int code, String subCode, String message) {
        this.certifyId = certifyId;
        this.verifyType = verifyType;
        this.stage = stage;
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }
}
