package com.calsalia.app.maia.image.edit.core.sticker;

import com.calsalia.app.maia.image.edit.core.IMGViewPortrait;

/**
 * 贴图接口
 *
 */
public interface IMGSticker extends IMGStickerPortrait, IMGViewPortrait {

}
