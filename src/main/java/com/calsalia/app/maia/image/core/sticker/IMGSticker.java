/*
 * Joins the sticker and view portrait contracts under one type, adding nothing.
 */
package com.calsalia.app.maia.image.core.sticker;

import com.calsalia.app.maia.image.core.IMGViewPortrait;

public interface IMGSticker extends IMGStickerPortrait, IMGViewPortrait {

}
