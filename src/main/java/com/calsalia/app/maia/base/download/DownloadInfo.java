package com.calsalia.app.maia.base.download;

/**
 * One download's state as DownloadService.query reports it; the same fields as DownloadDataBean.
 */
public class DownloadInfo extends DownloadDataBean {
}
