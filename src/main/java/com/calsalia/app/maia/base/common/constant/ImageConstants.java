/*
 * Holds string keys for image saving, watermarking, preview and editing; each key is used exactly
 * as its value is spelled, and several values differ from their field names.
 */
package com.calsalia.app.maia.base.common.constant;

public class ImageConstants {
    //图片上传、保存
    public final static String IMAGE_SAVE_PATH = "image_save_path";
    public final static String IMAGE_URI = "image_uri";
    /**
     * 是否显示水印
     */
    public final static String IMAGE_SHOW_MARK = "image_show_mark";
    public final static String IMAGE_MARK_NAME = "image_mark_name";
    public final static String IMAGE_MARK_ADDRESS = "image_mark_address";
    public final static String IMAGE_MARK_X = "image_mark_x";
    /**
     * The value ends in a capital Y while IMAGE_MARK_X ends in a lowercase x; keys compare
     * case-sensitively, so it must be used through this constant.
     */
    public final static String IMAGE_MARK_Y = "image_mark_Y";

    //图片预览
    public final static String IMAGE_PREVIEW_PATH_LIST = "image_preview_path_list";
    public final static String IMAGE_PREVIEW_THUMB_LIST = "image_preview_thumb_list";
    public final static String IMAGE_PREVIEW_START_PAGE_INDEX = "image_preview_start_page_index";
    public final static String IMAGE_PREVIEW_FROM = "image_preview_from";
    public final static String IMAGE_PREVIEW_DOWN_VISIBLE = "image_preview_down_visible";
    public final static String IMAGE_PREVIEW_LOAD_NETWORK_IMAGE_USE_CACHE = "image_preview_load_network_image_use_cache";
    public final static String IMAGE_PREVIEW_TAG = "image_preview_tag";
    /**
     * The value is "image_use_finish_transition", without the "preview" part that its field name
     * and neighbours carry.
     */
    public final static String IMAGE_PREVIEW_USE_FINISH_TRANSITION = "image_use_finish_transition";

    /**
     * 传参是否需要传入相册
     */
    public final static String IMAGE_PREVIEW_EXTRA_ALBUM = "image_preview_extra_album";
    /**
     * 传参图片路径列表（编辑后）
     */
    public final static String IMAGE_PREVIEW_EDIT_PATH_LIST = "image_preview_edit_path_list";
    /**
     * 传参图片Uri列表（编辑后）
     */
    public final static String IMAGE_PREVIEW_EDIT_PATH_URI_LIST = "image_preview_edit_path_uri_list";
    /**
     * 传参是否带水印
     */
    public final static String IMAGE_PREVIEW_WATER_MARK = "image_water_mark";

    /**
     * 水印颜色
     */
    public final static String IMAGE_PREVIEW_WATER_MARK_COLOR = "image_water_mark_color";

    /**
     * APP KEY，用于区分业务
     */
    public final static String IMAGE_PREVIEW_APP_KEY = "image_preview_app_key";

}
