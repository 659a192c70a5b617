/*
 * Groups the status and message pairs that bridge handlers report to the page, one nested enum per
 * bridge feature, each implementing TypeStatus through the same two getters over final fields.
 * BridgeUtil.jsCallBack reads status() and message() from a constant and sends them as the reply's
 * "status" (as text) and "message". Codes start at 0 for success and at 1000 for a feature's first
 * error, so the same number means different things in different enums and only the constant's type
 * tells them apart. Mode and HostWhite have no success constant.
 */
package com.calsalia.app.maia.webkit.handler;

/**
 * Status codes of the navigation host and of the bridge dispatch (whitelist, unknown host or path).
 */
public class NavigationStatus {

    /**
     * Results of opening an outside page: 1000 for a url parameter that is rejected, 1001 when
     * starting the activity fails.
     */
    public enum JumpOut implements TypeStatus {
        SUCCESS(0, "成功"),
        PARAM_URL_ERROR(1000, "url传参非法"),
        START_ACTIVITY_FAIL(1001, "打开失败");

        /**
         * Final and set once by the constructor, so each constant's code and text never change at
         * run time.
         */
        private final int status;
        private final String message;

        JumpOut(int status, String message) {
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

    public enum BackLock implements TypeStatus {
        SUCCESS(0, "成功");

        private final int status;
        private final String message;

        BackLock(int status, String message) {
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
     * Besides success, only 1000 exists here, for a visibility parameter the handler rejects.
     */
    public enum StatusBar implements TypeStatus {
        SUCCESS(0, "成功"),
        PARAM_VISIBILITY_ERROR(1000, "visibility传参非法");

        private final int status;
        private final String message;

        StatusBar(int status, String message) {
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

    public enum Rotate implements TypeStatus {
        SUCCESS(0, "成功");

        private final int status;
        private final String message;

        Rotate(int status, String message) {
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
     * Holds only a failure, for a call that the current page mode does not support.
     */
    public enum Mode implements TypeStatus {
        REQUEST_MODE_FAIL(1000, "当前模式不支持");

        private final int status;
        private final String message;

        Mode(int status, String message) {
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
     * Dispatch refusals rather than a feature's results: no access, no such method, no such
     * plugin.
     */
    public enum HostWhite implements TypeStatus {
        REQUEST_PARAM_FAIL(1000, "无访问权限"),
        REQUEST_NO_METHOD(1001, "不支持此方法"),
        REQUEST_NO_PLUGIN(1002, "不支持此插件");

        private final int status;
        private final String message;

        HostWhite(int status, String message) {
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
