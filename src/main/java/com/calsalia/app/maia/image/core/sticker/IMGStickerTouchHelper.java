/*
 * Declares an empty class with no fields or methods.
 */
package com.calsalia.app.maia.image.core.sticker;

public class IMGStickerTouchHelper {
}
