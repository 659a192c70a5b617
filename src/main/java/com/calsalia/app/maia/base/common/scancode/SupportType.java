/*
 * Lists which code kinds a scan screen accepts. Each constant carries a short title through
 * getTips and a hint for the scan frame through its own override of getTipFrameTxt.
 */
package com.calsalia.app.maia.base.common.scancode;

/**
 * 扫码支持类型
 */
public enum SupportType {

    /**
     * All shows the same frame hint as BAR_CODE, not a combined QR-and-barcode hint.
     */
    All("扫二维码/条码") {
        @Override
        public String getTipFrameTxt() {
            return "请将条码放入框内进行扫描";
        }
    },
    QR_CODE("扫二维码") {
        @Override
        public String getTipFrameTxt() {
            return "请将二维码放入框内进行扫描";
        }
    },
    BAR_CODE("扫条码") {
        @Override
        public String getTipFrameTxt() {
            return "请将条码放入框内进行扫描";
        }
    };

    private String tips;

    private SupportType(String tips) {
        this.tips = tips;
    }

    public String getTips() {
        return tips;
    }

    /**
     * Every constant must override this, so adding a constant without a body will not compile.
     */
    public abstract String getTipFrameTxt();

}
