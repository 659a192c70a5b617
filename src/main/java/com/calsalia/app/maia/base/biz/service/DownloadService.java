/*
 * Declares a file downloader keyed by URL. download writes into a directory under a custom file
 * name, suspend and resume act on the download for a URL, query lists DownloadInfo records for a
 * URL, and delete removes one by URL and file path. Results come to a DownloadResponseListener
 * typed with File.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.download.DownloadInfo;
import com.calsalia.app.maia.base.download.DownloadResponseListener;

import java.io.File;
import java.util.List;

/**
 * 下载模块提供类
 * maia -> base -> biz -> service -> DownloadService
 */
public interface DownloadService extends IProvider {

    void download(Context appContext, String url, String fileDir, String customFileName, DownloadResponseListener<File> downloadResponseListener);

    void suspend(Context appContext, String url, DownloadResponseListener<File> downloadResponseListener);

    void resume(Context appContext, String url, DownloadResponseListener<File> downloadResponseListener);

    /**
     * Returns a list, so one URL can have more than one record.
     */
    List<DownloadInfo> query(Context appContext, String url);

    /**
     * Unlike the others, takes no Context but needs the file path as well as the URL.
     */
    void delete(String url, String filePath, DownloadResponseListener<File> downloadResponseListener);

}
