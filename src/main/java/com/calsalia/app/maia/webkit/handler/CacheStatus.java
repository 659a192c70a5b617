/*
 * Groups status codes by operation. Delete holds the delete operation's codes: 0 for success, 1000
 * and 1001 for bad parameters, 2000 for a failed delete. Each code comes with a message returned
 * by message().
 */
package com.calsalia.app.maia.webkit.handler;

/**
 * Status codes of the resource (cache) host.
 */
public class CacheStatus {

    public enum Delete implements TypeStatus {
        SUCCESS(0, "成功"),
        PARAM_RESOURCE_TYPE_ERROR(1000, "resourceType传参非法"),
        PARAM_FILE_PATH_ERROR(1001, "filePath传参非法"),
        FAIL(2000, "删除失败");

        private final int status;
        private final String message;

        Delete(int status, String message) {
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
