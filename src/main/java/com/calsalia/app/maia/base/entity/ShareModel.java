/*
 * Mutable holder for one share request: the target platform and scene, the link, title and text,
 * the thumbnail and images, the category, the channels, the mini-program fields, and the dialog
 * style to show.
 */
package com.calsalia.app.maia.base.entity;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 分享实体类
 */

public class ShareModel {
    public int platType;//平台
    public int platScene;//分享场景
    public String url;//链接
    public String title;//标题
    public String desc;//内容
    public String thumbUrl;
    public Bitmap thumb;//小图
    public Bitmap img;
    public List<String> picUrls;
    public int category;//类型
    public List<Integer> channels;
    public boolean ticket;
    public String miniId;//小程序
    public String pagePath;
    public int env;

    public int dialogType;//展示弹窗的样式
}
