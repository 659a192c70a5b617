/*
 * Status codes returned to web pages for network requests, downloads and uploads, one enum per
 * operation, each implementing TypeStatus with a numeric code and a message. The codes fall into
 * bands: 0 for success, 1000s for signal and permission problems, 2000s for request failures,
 * 2100s for invalid parameters, and 2201 for a URL outside the white list. The same number can
 * appear in more than one enum; 2000 is REQUEST_FAIL in all three. A code therefore identifies a
 * status only within its own enum.
 */
package com.calsalia.app.maia.webkit.handler;

/**
 * 网络工具状态码
 */
public class NetWorkStatus {


    public enum NetWork implements TypeStatus {
        SUCCESS(0, "成功"),
        SIGNAL_ERROR(1000, "isSignal传参非法"),
        NO_PERMISSION(1001, "获取权限失败"),

        REQUEST_FAIL(2000, "请求失败"),
        NET_NO_CONNECT(2001, "网络未连接"),
        RETURN_DATA_ERROR(2003, "接口返回异常信息"),

        PARAM_DATA_ERROR(2100, "data传参非法"),
        PARAM_URL_ERROR(2101, "url传参非法"),
        PARAM_PARAMS_ERROR(2102, "params传参非法"),
        PARAM_HEADER_ERROR(2103, "header传参非法"),
        PARAM_METHOD_ERROR(2104, "method参数错误"),
        URL_NOT_IN_WHITE_LIST(2201, "非法访问");


        /**
         * The code and message are fixed per constant; the methods below leave them unchanged and
         * return a separate TypeStatus built by TypeStatus.of.
         */
        private int status;
        private String message;

        NetWork(int status, String message) {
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

        /**
         * Like setMessage, this keeps the constant's code but uses only the given text, dropping
         * the built-in message: PARAM_URL_ERROR.appendMessage("empty") carries 2101 and "empty".
         */
        public TypeStatus appendMessage(String message) {
            return TypeStatus.of(status, message);
        }

        public TypeStatus setMessage(String message) {
            return TypeStatus.of(status, message);
        }
    }

    public enum DownLoad implements TypeStatus {
        SUCCESS(0, "成功"),
        REQUEST_FAIL(2000, "请求失败"),
        NET_NO_CONNECT(2001, "网络未连接"),
        DOWNLOADING(2002, "正在下载"),
        RETURN_DATA_ERROR(2003, "接口返回异常信息"),
        NO_SUPPORT_ERROR(2004, "不支持的文件格式"),

        PARAM_DOWNLOAD_URL_ERROR(2106, "downloadUrl传参非法"),
        PARAM_SAVE_PATH_ERROR(2107, "savePath传参非法"),
        PARAM_SAVE_ALBUM_ERROR(2108, "saveAlbum传参非法"),
        PARAM_CALLBACK_PROGRESS_ERROR(2109, "callbackProgress传参非法"),
        PARAM_CALLBACK_SAVE_ALBUM_ERROR(2110, "callbackSaveAlbum传参非法");

        private int status;
        private String message;

        DownLoad(int status, String message) {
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

        /**
         * Puts the given text after the built-in message and keeps the same code:
         * REQUEST_FAIL.appendMessage(": 404") gives 2000 with "请求失败: 404". A null argument adds
         * the text "null".
         */
        public TypeStatus appendMessage(String message) {
            return TypeStatus.of(status, this.message + message);
        }
    }

    public enum UpLoad implements TypeStatus {
        SUCCESS(0, "成功"),
        REQUEST_FAIL(2000, "请求失败"),
        NET_NO_CONNECT(2001, "网络未连接"),
        UPLOADING(2002, "正在上传"),
        RETURN_DATA_ERROR(2003, "接口返回异常信息"),

        PARAM_DATA_ERROR(2100, "data传参非法"),
        PARAM_URL_ERROR(2101, "url传参非法"),
        PARAM_PARAMS_ERROR(2102, "params传参非法"),
        PARAM_HEADER_ERROR(2103, "header传参非法"),
        PARAM_UPLOAD_FILES_ERROR(2104, "uploadFiles传参非法"),
        /**
         * The codes are not in declaration order here (2110 comes before 2105), so ordinal() does
         * not follow status().
         */
        PARAM_TIME_OUT_ERROR(2110, "timeout传参非法"),
        FILE_NUM_TOO_MUCH(2105, "上传文件个数大于9个");

        private int status;
        private String message;

        UpLoad(int status, String message) {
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

        public TypeStatus appendMessage(String message) {
            return TypeStatus.of(status, this.message + message);
        }
    }

}
