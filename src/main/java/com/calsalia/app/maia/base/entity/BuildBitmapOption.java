/*
 * Fluent settings for drawing a code picture. create picks a size from the format, and each setter
 * returns the same instance so calls chain, e.g. create(QR_CODE).setMargin(0). Colours are ARGB
 * ints as in android.graphics.Color, and the defaults are black on white with margin 1. No setter
 * checks its value.
 */
package com.calsalia.app.maia.base.entity;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.calsalia.app.maia.base.common.scancode.MaiaBarcodeFormat;

/**
 * How a code picture is drawn: size, colours, margin and an optional logo in its middle.
 */
public class BuildBitmapOption {

    private int width;
    private int height;
    private int color = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    /**
     * create sets only width and height, so colour, background and margin keep these defaults
     * until a setter changes them.
     */
    private int margin = 1;
    /**
     * Null by default, meaning no logo is drawn.
     */
    private Bitmap bitmap;

    /**
     * 400 x 400 for the two-dimensional formats (QR, Aztec, Data Matrix), 600 x 300 for the others.
     */
    public static BuildBitmapOption create(MaiaBarcodeFormat format) {
        BuildBitmapOption option = new BuildBitmapOption();
        // Any other format counts as non-square, including MANUALLY_ENTER and null, since null
        // matches none of the comparisons; EAN_13, for example, gives 600 x 300.
        boolean square = format == MaiaBarcodeFormat.QR_CODE || format == MaiaBarcodeFormat.AZTEC
                || format == MaiaBarcodeFormat.DATA_MATRIX;
        option.width = square ? 400 : 600;
        option.height = square ? 400 : 300;
        return option;
    }

    public int getWidth() {
        return width;
    }

    /**
     * A setter overwrites only its own field, so setWidth(200) on a QR option yields 200 x 400
     * unless the height is also set.
     */
    public BuildBitmapOption setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public BuildBitmapOption setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getColor() {
        return color;
    }

    public BuildBitmapOption setColor(int color) {
        this.color = color;
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public BuildBitmapOption setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public int getMargin() {
        return margin;
    }

    public BuildBitmapOption setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public BuildBitmapOption setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }
}
