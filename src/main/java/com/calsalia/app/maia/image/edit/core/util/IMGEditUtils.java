package com.calsalia.app.maia.image.edit.core.util;

public class IMGEditUtils {

    /**
     * The largest power of two not above rawSampleSize (BitmapFactory rounds down to one anyway),
     * for example 3 gives 2 and 5 gives 4; 1 for anything below 2.
     */
    public static int inSampleSize(int rawSampleSize) {
        return Integer.highestOneBit(Math.max(1, rawSampleSize));
    }
}
