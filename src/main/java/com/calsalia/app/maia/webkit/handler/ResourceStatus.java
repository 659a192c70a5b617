/*
 * Holds the status codes and messages that bridge handlers send back to the page, grouped by
 * feature in enums. Each enum implements TypeStatus by returning the pair given to the constant's
 * constructor. Codes are unique only within one enum: 1000 appears in both Camera and
 * PhotoOrVideo, and 1001 in both Common and Album, so a code alone does not identify a constant.
 */
package com.calsalia.app.maia.webkit.handler;

/**
 * 回调状态/接口定义
 */
public class ResourceStatus {
    /**
     * General codes shared by handlers. SUCCESS supplies the 0 and the message used for every
     * success reply in the pay, share and signature handlers.
     */
    public enum Common implements TypeStatus {
        SUCCESS(0, "成功"),
        GET_FAIL(1, "获取资源文件异常"),
        NO_PERMISSION(1001, "获取权限失败"),
        CANCEL(1002, "用户取消"),
        /**
         * Parameter-check codes run from 1101 to 1112, one per query key named in its message;
         * 1200 stands apart from that run.
         */
        PARAM_MAX_ERROR(1101, "max传参非法"),
        PARAM_WIDTH_ERROR(1102, "width传参非法"),
        PARAM_HEIGHT_ERROR(1103, "height传参非法"),
        PARAM_QUALITY_ERROR(1104, "quality传参非法"),
        PARAM_EDIT_ERROR(1105, "edit传参非法"),
        PARAM_DETAILS_ERROR(1106, "details传参非法"),
        PARAM_IS_GET_THUMBNAIL_ERROR(1107, "createThumb传参非法"),
        PARAM_THUMB_WIDTH_ERROR(1108, "thumbWidth传参非法"),
        PARAM_THUMB_HEIGHT_ERROR(1109, "thumbHeight传参非法"),
        PARAM_THRESHOLD_ERROR(1110, "threshold传参非法"),
        PARAM_MAX_SIZE_ERROR(1111, "maxSize传参非法"),
        PARAM_CONTINUOUS_COUNT_ERROR(1112, "continuousCount传参非法"),
        PARAM_ACTION_SHEET_ERROR(1200, "请使用数组对象");

        /**
         * Set only by the constructor and never changed afterward, so each constant's status and
         * message pair is fixed.
         */
        private int status;
        private String message;

        Common(int status, String message) {
            this.status = status;
            this.message = message;
        }

        @Override
        public int status() {
            return status;
        }

        @Override
        public String message() {
            return message;
        }
    }

    /**
     * Camera, PhotoOrVideo and Album each hold a single failure constant and repeat Common's
     * field-and-accessor pattern.
     */
    public enum Camera implements TypeStatus {
        TAKE_PHOTO_FAIL(1000, "拍照失败，请重试");

        private int status;
        private String message;

        Camera(int status, String message) {
            this.status = status;
            this.message = message;
        }

        @Override
        public int status() {
            return status;
        }

        @Override
        public String message() {
            return message;
        }
    }

    public enum PhotoOrVideo implements TypeStatus {
        SELECT_PHOTO_OR_VIDEO_FAIL(1000, "选择图片或图片失败，请重试");

        private int status;
        private String message;

        PhotoOrVideo(int status, String message) {
            this.status = status;
            this.message = message;
        }

        @Override
        public int status() {
            return status;
        }

        @Override
        public String message() {
            return message;
        }
    }

    public enum Album implements TypeStatus {
        SELECT_PHOTO_FAIL(1001, "选择图片失败，请重试");

        private int status;
        private String message;

        Album( int status, String message) {
            this.status = status;
            this.message = message;
        }

        @Override
        public int status() {
            return status;
        }

        @Override
        public String message() {
            return message;
        }
    }
}
