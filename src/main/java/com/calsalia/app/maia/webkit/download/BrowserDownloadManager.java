/*
 * Keeps a process-wide registry of browser download tasks, keyed by the MD5 of their URL, so
 * callers can look up or stop a download by URL alone. A DownTask holds the request's URL, content
 * disposition and MIME type. It also holds mutable success/failure/complete flags, the latest
 * progress event and the Disposable that stops its work. Callers build a task with
 * DownTask.create, attach a Disposable and register it with add. get and cancel hash the given URL
 * the same way as add, so they only find a task whose URL string matches exactly.
 */
package com.calsalia.app.maia.webkit.download;

import androidx.collection.ArrayMap;

import com.calsalia.app.maia.base.common.http.ProgressEvent;
import com.calsalia.app.maia.core.util.DigestUtils;

import io.reactivex.disposables.Disposable;

import java.util.Map;

/**
 * 下载管理
 */
public class BrowserDownloadManager {

    /**
     * <md5(url) , downTask>
     */
    private Map<String, DownTask> downMap = new ArrayMap<>();

    private BrowserDownloadManager() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and only once, even if the first calls are concurrent.
     */
    private static final class InstanceHolder {
        private static final BrowserDownloadManager INSTANCE = new BrowserDownloadManager();
    }

    public static BrowserDownloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The key is computed here, so calling setUrl on a task after adding it does not move it: it
     * stays under its old key.
     */
    public void add(DownTask downTask) {
        downMap.put(DigestUtils.md5(downTask.getUrl()), downTask);
    }

    public DownTask get(String uri) {
        return getByUrl(uri);
    }

    /**
     * Disposes the task's work but keeps it in the map, so get still returns it afterward. An
     * unknown URL, or a task with no Disposable attached yet, is a no-op.
     */
    public void cancel(String uri) {
        DownTask downTask = getByUrl(uri);
        if (downTask != null && downTask.getDisposable() != null) {
            downTask.getDisposable().dispose();
        }
    }

    /**
     * Disposes every registered task that has a Disposable, and all entries remain registered.
     */
    public void cancelAll() {
        if (this.downMap != null && downMap.size() > 0) {
            for (String key : downMap.keySet()) {
                DownTask downTask = downMap.get(key);
                if (downTask != null && downTask.getDisposable() != null) {
                    downTask.getDisposable().dispose();
                }
            }
        }
    }

    /**
     * get and cancel both route through here, so every lookup uses the same MD5 key that add
     * stored.
     */
    private DownTask getByUrl(String url) {
        return downMap.get(DigestUtils.md5(url));
    }

    /**
     * 下载任务
     */
    public final static class DownTask {

        private String url;

        /**
         * header
         */
        private String contentDisposition;

        /**
         * 资源类型
         */
        private String mimeType;


        /**
         * 中断句柄
         */
        private Disposable disposable;


        /**
         * 是否下载成功
         */
        private boolean isSuccess;

        /**
         * 是否下载失败
         */
        private boolean isFails;

        /**
         * 是否下载完成
         */
        private boolean isComplete;

        /**
         * 下载进度
         */
        private ProgressEvent progressEvent;

        /**
         * Private, so instances come only from create. The status flags start false and the
         * progress event starts null.
         */
        private DownTask(String url, String contentDisposition, String mimeType) {
            this.url = url;
            this.contentDisposition = contentDisposition;
            this.mimeType = mimeType;
            this.disposable = disposable;
            isSuccess = false;
            isComplete = false;
        }

        public void setDisposable(Disposable disposable) {
            this.disposable = disposable;
        }

        public ProgressEvent getProgressEvent() {
            return progressEvent;
        }

        public void setProgressEvent(ProgressEvent event) {
            progressEvent = event;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean success) {
            isSuccess = success;
        }

        public boolean isFails() {
            return isFails;
        }

        public void setFails(boolean fails) {
            isFails = fails;
        }

        public boolean isComplete() {
            return isComplete;
        }

        public void setComplete(boolean complete) {
            isComplete = complete;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public String getContentDisposition() {
            return contentDisposition;
        }

        public String getMimeType() {
            return mimeType;
        }

        public Disposable getDisposable() {
            return disposable;
        }

        /**
         * The Disposable is attached later with setDisposable, and until then cancel and cancelAll
         * skip the task.
         */
        public static DownTask create(String url, String contentDisposition, String mimeType) {
            return new DownTask(url, contentDisposition, mimeType);
        }

    }
}
