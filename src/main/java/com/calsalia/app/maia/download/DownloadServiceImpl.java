/*
 * Keeps every download as a Task in a map that only grows; deleted tasks stay there marked
 * DELETED. download checks that the target file stays inside the download directory, registers the
 * task and calls start, whose HttpResponse records the request's Disposable and total size and
 * moves the task to FINISHED or FAILED. suspend, resume and delete each check the state first and
 * report through onOtherMessage; suspend marks the task before cancelling its request, so a
 * failure that follows the cancel is not reported.
 */
package com.calsalia.app.maia.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.DownloadService;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.http.ProgressEvent;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.download.DownloadInfo;
import com.calsalia.app.maia.base.download.DownloadResponseListener;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.webkit.handler.DownloadStatus.Status;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 批量下载服务：每个下载是一个按 requestId 记下的任务，经 HttpService.download 写入文件，可暂停（取消请求）、
 * 继续（断点续传）、查询和删除。Files go under the app's download directory; savePath names the file
 * there (its default is the last segment of the url). Tasks live as long as the process.
 */
@Route(path = BaseConstant.ServicePath.SERVICE_DOWNLOAD)
public class DownloadServiceImpl implements DownloadService {
    private static final String SCHEME = "iceassets:/";
    /**
     * FAILED is reached only through onFailed while DOWNLOADING, DELETED only through delete;
     * neither suspend nor resume moves a task out of FINISHED or DELETED.
     */
    private static final int DOWNLOADING = 0;
    private static final int SUSPENDED = 1;
    private static final int FINISHED = 2;
    private static final int FAILED = 3;
    private static final int DELETED = 4;

    private final Map<String, Task> tasks = new ConcurrentHashMap<>();

    private static class Task {
        final String requestId = UUID.randomUUID().toString();
        String url;
        File file;
        /**
         * volatile so a state written on one thread is seen by calls on another.
         */
        volatile int state;
        /** bytes already in the file when this request started, and the size of the whole file */
        long offset;
        /**
         * total stays 0 until the first progress event, so query reports has as 0 until then.
         */
        long total;
        /**
         * Set by onStart; until then suspend has no request to cancel.
         */
        Disposable disposable;
    }

    @Override
    public void init(Context context) {
    }

    /**
     * The bridge passes its resume flag ("1" or "true": continue a partial file) where the file
     * name would go; the file name comes from savePath.
     */
    @Override
    public void download(Context appContext, String url, String savePath, String resume,
                         DownloadResponseListener<File> listener) {
        File baseDir = new File(FileUtils.getOpenDownPath(appContext));
        String name = savePath != null ? savePath : Uri.parse(url).getLastPathSegment();
        File file = new File(baseDir, TextUtils.isEmpty(name) ? "download" : name);
        // Canonical paths catch names such as "../x" and "." that resolve outside the directory or
        // to the directory itself; then no task is made and onStart is not called.
        if (!isInside(baseDir, file)) {
            listener.onFailed(new IllegalArgumentException("savePath leaves the download directory"), savePath);
            return;
        }
        Task task = new Task();
        task.url = url;
        task.file = file;
        // Registered before onStart so the id the listener gets already works in suspend and
        // query.
        tasks.put(task.requestId, task);
        listener.onStart(task.requestId);
        // Resumes only for "1" or "true" in any case; anything else, null too, sets offset 0 and
        // no breakpoint.
        start(task, "1".equals(resume) || "true".equalsIgnoreCase(resume), listener);
    }

    @Override
    public void suspend(Context appContext, String requestId, DownloadResponseListener<File> listener) {
        Task task = tasks.get(requestId);
        if (task == null) {
            listener.onOtherMessage(Status.PARAM_REQUEST_ID_ERROR.status(), requestId);
        } else if (task.state == SUSPENDED) {
            listener.onOtherMessage(Status.PARAM_SUSPEND_ERROR.status(), requestId);
        } else if (task.state == FINISHED) {
            listener.onOtherMessage(Status.PARAM_SUSPEND_FINISH_ERROR.status(), requestId);
        } else if (task.state == DELETED) {
            listener.onOtherMessage(Status.PARAM_SUSPEND_DELETE_ERROR.status(), requestId);
        } else if (task.state != DOWNLOADING) {
            // Only FAILED reaches this branch, since every other state is handled above.
            listener.onOtherMessage(Status.PARAM_SUSPEND_DOWNLOAD_ERROR.status(), requestId);
        } else {
            // Marked before dispose, so an onFailed that follows the cancel finds SUSPENDED and
            // reports nothing.
            task.state = SUSPENDED;
            if (task.disposable != null) {
                task.disposable.dispose();
            }
            listener.onOtherMessage(Status.PARAM_REQUEST_SUCCESS.status(), SCHEME + task.file.getAbsolutePath());
        }
    }

    @Override
    public void resume(Context appContext, String requestId, DownloadResponseListener<File> listener) {
        Task task = tasks.get(requestId);
        if (task == null) {
            listener.onOtherMessage(Status.PARAM_REQUEST_ID_ERROR.status(), requestId);
        } else if (task.state == DOWNLOADING) {
            listener.onOtherMessage(Status.PARAM_RESUME_ERROR.status(), requestId);
        } else if (task.state == FINISHED) {
            listener.onOtherMessage(Status.PARAM_FILE_FINISH_ERROR.status(), requestId);
        } else if (task.state == DELETED) {
            listener.onOtherMessage(Status.PARAM_FILE_DELETE_ERROR.status(), requestId);
        } else {
            // SUSPENDED and FAILED tasks both continue from the bytes already in the file.
            start(task, true, listener);
        }
    }

    /**
     * requestIds: one id or several separated by commas; unknown and deleted ids are left out.
     */
    @Override
    public List<DownloadInfo> query(Context appContext, String requestIds) {
        List<DownloadInfo> infos = new ArrayList<>();
        // Pieces are trimmed, so "a, b" finds both; a null requestIds throws NullPointerException.
        for (String id : requestIds.split(",")) {
            Task task = tasks.get(id.trim());
            if (task == null || task.state == DELETED) {
                continue;
            }
            DownloadInfo info = new DownloadInfo();
            info.setRequestId(task.requestId);
            info.setHas(task.total > 0 ? 1 : 0);
            // Sizes are cast to int, so values above 2147483647 bytes do not fit.
            info.setTotal((int) task.total);
            // Math.max keeps a negative size from FileUtils at 0.
            info.setDone((int) Math.max(0, FileUtils.getFileSize(task.file.getPath())));
            info.setDownloadPath(SCHEME + task.file.getAbsolutePath());
            infos.add(info);
        }
        return infos;
    }

    /**
     * delType "0" forgets the task, "1" deletes its file, anything else does both. A running
     * download is not deleted.
     */
    @Override
    public void delete(String requestId, String delType, DownloadResponseListener<File> listener) {
        Task task = tasks.get(requestId);
        if (task == null || task.state == DELETED) {
            listener.onOtherMessage(Status.PARAM_DELETE_ERROR.status(), requestId);
            return;
        }
        if (task.state == DOWNLOADING) {
            listener.onOtherMessage(Status.PARAM_DOWNLOADING_ERROR.status(), requestId);
            return;
        }
        // A failed file delete reports PARAM_DELETE_ERROR and leaves the task as it was; a missing
        // file counts as deleted.
        if (!"0".equals(delType) && task.file.exists() && !task.file.delete()) {
            listener.onOtherMessage(Status.PARAM_DELETE_ERROR.status(), requestId);
            return;
        }
        // Traced: "0" marks DELETED and keeps the file; "1" deletes the file and leaves the task
        // in its state; null or "2" does both.
        if (!"1".equals(delType)) {
            task.state = DELETED;
        }
        listener.onOtherMessage(Status.PARAM_DELETE_SUCCESS.status(), requestId);
    }

    private void start(Task task, boolean resume, DownloadResponseListener<File> listener) {
        // Set before the request so a suspend that comes right after is accepted.
        task.state = DOWNLOADING;
        // When resuming, offset is the size on disk: 4000 bytes there and a progress total of 6000
        // for this request give task.total 10000.
        task.offset = resume ? Math.max(0, FileUtils.getFileSize(task.file.getPath())) : 0;
        HttpOpt opt = HttpOpt.createUnbind(false);
        opt.isBreakpointDown = resume;
        HttpService http = RouteProvider.getInstance().getService(HttpService.class);
        http.download(task.url, task.file, new HttpResponse<File>() {
            @Override
            public void onStart(Disposable ds) {
                task.disposable = ds;
            }

            @Override
            public void onProgress(ProgressEvent event) {
                task.total = task.offset + event.total;
            }

            @Override
            public void onSucceed(File data) {
                task.state = FINISHED;
                listener.onSuccess(data);
            }

            @Override
            public void onFailed(Exception e) {
                // Only a running download reports failure; after suspend it is dropped.
                if (task.state == DOWNLOADING) {
                    task.state = FAILED;
                    listener.onFailed(e, task.file.getAbsolutePath());
                }
            }
        }, opt);
    }

    private static boolean isInside(File dir, File file) {
        try {
            // The added separator keeps a sibling such as ".../downloads2" from passing as inside
            // ".../downloads"; an IOException counts as outside.
            return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
