/*
 * Maps a SupportType to the ZXing formats to search for, and decodes a still picture file. The
 * file is downsampled until its longer side is at most 1600 pixels, read into ARGB pixels and
 * scanned with those formats plus the TRY_HARDER and UTF-8 hints. An unreadable file, or a picture
 * without a code, yields null.
 */
package com.calsalia.app.maia.scancode.zxing.decoding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calsalia.app.maia.base.common.scancode.SupportType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * The barcode formats each support type scans for, and decoding of a picture file.
 */
public final class QRCodeParser {

    private static final int MAX_DECODE_SIDE = 1600;

    private QRCodeParser() {
    }

    public static Collection<BarcodeFormat> getDecodeFormats(SupportType supportType) {
        EnumSet<BarcodeFormat> barCodes = EnumSet.of(BarcodeFormat.AZTEC, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.PDF_417, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E, BarcodeFormat.CODABAR);
        // QR_CODE gets QR alone and BAR_CODE gets the twelve barcode formats without QR. Any other
        // type, including null, gets all twelve plus QR.
        if (supportType == SupportType.QR_CODE) {
            return EnumSet.of(BarcodeFormat.QR_CODE);
        }
        if (supportType == SupportType.BAR_CODE) {
            return barCodes;
        }
        barCodes.add(BarcodeFormat.QR_CODE);
        return barCodes;
    }

    /**
     * Decodes the code in the picture at the path; null when the file is no picture or holds no
     * code of the type.
     */
    public static Result decodeFile(String path, SupportType supportType) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size until the longer side fits. For a 4000 by 3000 picture it tests
        // 4000, 2000 and 1000, stops at a sample of 4, and gives about 1000 by 750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIDE) {
            sample *= 2;
        }
        // A fresh Options object is needed, since the bounds-only flag left on the first one would
        // return no bitmap.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getDecodeFormats(supportType));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            // A new reader is made on every call, so decodes on different threads share no reader
            // state. NotFoundException means no code of the listed formats was found.
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (NotFoundException e) {
            return null;
        }
    }
}
