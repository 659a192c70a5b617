/*
 * Status enums for resource operations such as picking images and taking photos, each pairing a
 * numeric code with a message through TypeStatus. Common holds success, general failure,
 * permission and cancel codes, plus 1101 to 1110 for invalid parameters. Album and Camera each
 * hold one failure code.
 */
package com.calsalia.app.maia.webkit;

import com.calsalia.app.maia.webkit.common.TypeStatus;

/**
 * 资源相关枚举
 */
public class ResourceStatus {

    public enum Common implements TypeStatus {

        SUCCESS(0, "成功"),

        /**
         * General failure uses 1, unlike the four-digit codes used for the other failures.
         */
        GET_FAIL(1, "获取资源文件异常"),

        NO_PERMISSION(1001, "获取权限失败"),

        CANCEL(1002, "用户取消"),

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
        ;

        private int status;

        private String message;

        private Common(int status, String message) {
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

        /**
         * 1001 here means a photo-selection failure, while Common uses 1001 for a permission
         * failure, so the enum type is needed to read the code.
         */
        SELECT_PHOTO_FAIL(1001, "选择图片失败，请重试"),

        ;

        private int status;

        private String message;

        private Album(int status, String message) {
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



    public enum Camera implements TypeStatus {

        /**
         * Camera's only code is 1000, which Common does not use.
         */
        TAKE_PHOTO_FAIL(1000, "拍照失败，请重试"),

        ;

        private int status;

        private String message;

        private Camera(int status, String message) {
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
