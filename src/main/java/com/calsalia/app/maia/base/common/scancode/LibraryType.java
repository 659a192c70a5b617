/*
 * Lists the scanning libraries that can be chosen, and each constant carries a display label that
 * getTips returns.
 */
package com.calsalia.app.maia.base.common.scancode;

/**
 * 扫码支持类型
 */
public enum LibraryType {

    HUAWEI("华为"),
    HUAWEI_CUSTOM("华为自定义"),
    ZXING("zxing");
    private String tips;

    private LibraryType(String tips) {
        this.tips = tips;
    }

    public String getTips() {
        return tips;
    }

}
