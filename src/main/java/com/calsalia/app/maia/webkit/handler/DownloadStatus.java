/*
 * Status codes and texts sent back to H5 download callbacks: startStatus for starting a download,
 * Status for query, suspend, resume and delete. Both enums implement TypeStatus. Codes repeat
 * across and within the enums, so DownloadHandler compares codes only against the set it expects.
 */
package com.calsalia.app.maia.webkit.handler;

public class DownloadStatus {
    /**
     * 批量下载状态码
     */
    public enum startStatus implements TypeStatus {
        SUCCESS(0, "成功"),
        PARAM_URL_ERROR(1000, "Url传参非法"),
        PARAM_SAVE_PATH_ERROR(1001, "savePath传参非法"),
        PARAM_RESUME_ERROR(1002, "resume传参非法"),
        PARAM_REQUEST_ERROR(2000, "请求失败"),
        PARAM_NET_NO_CONTENT(2001, "网络未连接"),
        PARAM_RETURN_DATA_ERROR(2002, "接口返回异常信息");


        /**
         * Set from a primitive int, so status() can unbox it safely.
         */
        private Integer status;
        private String message;

        startStatus(int status, String message) {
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
         * Builds a TypeStatus with the same code and this text plus the suffix; the constant
         * itself is unchanged. For example, appending ",timeout" to PARAM_REQUEST_ERROR gives code
         * 2000 with 请求失败,timeout.
         */
        public TypeStatus appendMessage(String message) {
            return TypeStatus.of(status, this.message + message);
        }
    }

    /**
     * 查询下载，暂停，继续，删除状态码
     */
    public enum Status implements TypeStatus {

        /**
         * PARAM_REQUEST_SUCCESS and PARAM_DELETE_SUCCESS share code 0, and PARAM_REQUEST_ID_ERROR
         * shares 1000 with startStatus.PARAM_URL_ERROR.
         */
        PARAM_REQUEST_SUCCESS(0, "成功"),
        PARAM_REQUEST_ID_ERROR(1000, "requestId非法传参"),
        PARAM_DELETE_SUCCESS(0, "成功"),

        /**
         * DownloadHandler uses the 13xx codes for suspend, the 14xx codes for resume and the 15xx
         * codes for delete.
         */
        PARAM_SUSPEND_ERROR(1301, "该任务已暂停"),
        PARAM_SUSPEND_FINISH_ERROR(1302, "该任务已完成"),
        PARAM_SUSPEND_DOWNLOAD_ERROR(1303, "无法进行暂停操作"),
        PARAM_SUSPEND_DELETE_ERROR(1304, "该任务已删除"),

        PARAM_RESUME_ERROR(1401, "该文件已经在下载中"),
        PARAM_FILE_FINISH_ERROR(1402, "该文件已下载完成"),
        PARAM_FILE_DELETE_ERROR(1403, "该文件已删除"),

        PARAM_RESOURCE_TYPE_ERROR(1501, "delType非法传参"),
        PARAM_DELETE_ERROR(1502, "删除失败"),
        PARAM_DOWNLOADING_ERROR(1503, "文件下载中，不可删除"),

        PARAM_OPEN_FILE_ERROR(1601, "fileURL非法传参");

        private Integer status;
        private String message;

        Status(int status, String message) {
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
