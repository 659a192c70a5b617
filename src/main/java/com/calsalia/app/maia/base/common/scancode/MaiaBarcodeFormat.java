package com.calsalia.app.maia.base.common.scancode;

/**
 * The barcode formats, in the order of ZXing's BarcodeFormat (results map by ordinal), then
 * MANUALLY_ENTER for a code typed in by hand.
 */
public enum MaiaBarcodeFormat {
    AZTEC,
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    DATA_MATRIX,
    EAN_8,
    EAN_13,
    ITF,
    MAXICODE,
    PDF_417,
    QR_CODE,
    RSS_14,
    RSS_EXPANDED,
    UPC_A,
    UPC_E,
    UPC_EAN_EXTENSION,
    MANUALLY_ENTER
}
