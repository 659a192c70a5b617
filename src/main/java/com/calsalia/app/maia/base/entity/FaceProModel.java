/*
 * Mutable request model for face verification. It carries the identity fields, the chosen
 * FaceType, a scene id and token, and a free-form params map for other callers. The constructors
 * fill different subsets of these fields.
 */
package com.calsalia.app.maia.base.entity;

import java.util.Map;

public class FaceProModel {

    /**
     * auto 自动选择一种人脸识别
     * aliface
     * longforface
     * ocraliface
     */
    public FaceType type;
    public String userId;

    public String certName;
    public String certNo;

    public String mobile;
    public String department;
    public String certifyId;
    public boolean isSupportLongforFace;
    public long sceneId;
    public String faceToken;

    /**
     * 其他业务系统使用
     */
    public Map<String, Object> params;

    /**
     * Maps the arguments as id to userId, name to certName and cardNo to certNo. Note that the
     * argument order differs from the assignment order.
     */
    public FaceProModel(String id, String name, String cardNo) {
        this.userId = id;
        this.certNo = cardNo;
        this.certName = name;
    }

    /**
     * The desc argument is stored in department, not in a field of its own.
     */
    public FaceProModel(String id, String name, String cardNo, String mobile, String desc) {
        this(id, name, cardNo);
        this.mobile = mobile;
        this.department = desc;
    }

    public FaceProModel(String id) {
        this.userId = id;
    }

    public FaceProModel(String id, String desc) {
        this(id);
        this.department = desc;
    }

    /**
     * Leaves every field at its default: type and params are null, sceneId is 0 and
     * isSupportLongforFace is false.
     */
    public FaceProModel() {

    }

    public enum FaceType {
        /**
         * 自动选择人脸识别
         */
        auto,


        /**
         * 阿里旧人脸识别
         */
        aliface,


        /**
         * 人脸识别
         */
        longforface,

        /**
         * 阿里人脸识别+OCR
         */
        ocraliface,
    }
}
