/*
 * Downloads one URL into a per-app folder on external storage on a background thread while a
 * spinner dialog is shown, then reports the saved File or a failure message to a listener on the
 * main thread. execute takes the URL followed by a bare file name. The name is first checked to
 * resolve inside the download folder. The URL is then fetched with the supplied cookie and, on
 * HTTP 200, streamed to disk. Every error path in doInBackground returns null, which onPostExecute
 * turns into a failure callback, while a non-null result is the file name, resolved against the
 * folder again.
 */
package com.calsalia.app.maia.webkit.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.common.http.ProgressEvent;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class BrowserDownloaderTask extends AsyncTask<String, Void, String> {

    private Activity context;

    private ProgressDialog mDialog;

    private final String downloadDir;

    /**
     * Raw Cookie header value sent with the request as-is.
     */
    private final String sessionID;

    private final BrowserDownloadListener downloadListener;

    public BrowserDownloaderTask(Activity context, String cookie, BrowserDownloadListener listener) {
        this.context = context;
        sessionID = cookie;
        downloadListener = listener;
        // Resolves to <external storage root>/<package name>/web/download/ and is the base every
        // file name is resolved against in doInBackground, saveToFile and onPostExecute.
        downloadDir = Environment.getExternalStorageDirectory() + File.separator +
                this.context.getPackageName() +
                File.separator +
                "web" +
                File.separator +
                "download" +
                File.separator;
    }

    @Override
    protected String doInBackground(String... params) {
        // params must hold at least two entries, the URL then the file name, otherwise these reads
        // throw before any check runs.
        String urlpath = params[0];
        String filename = params[1];

        // Rejects a missing name or one that escapes the folder: for example "../x.apk"
        // canonicalises to .../web/x.apk, which lacks the .../web/download/ prefix. The null
        // result becomes a failure callback.
        if (filename == null || !isInDownloadDir(new File(downloadDir, filename))) {
            return null;
        }

        HttpService service = RouteProvider.getInstance().getService(HttpService.class);

        File file = new File(filename);

        HttpOpt httpOpt = HttpOpt.create();
        service.download(urlpath, file, new HttpResponseListener<File>() {
            @Override
            public void onStart(Disposable disposable) {
                LogUtils.i("onStart");
            }

            @Override
            public void onSucceed(File data) {
                LogUtils.i("onSucceed|" + data.exists());
            }

            @Override
            public void onFailed(Exception e) {
                LogUtils.i("onFailed");
            }

            @Override
            public void onComplete() {
                LogUtils.i("onComplete");
            }

            @Override
            public void onProgress(ProgressEvent event) {
                LogUtils.i("onProgress|" + JSON.toJSONString(event));
            }
        }, httpOpt);

        InputStream fis = null;
        HttpURLConnection httpConn = null;
        try {
            URL url = new URL(urlpath);
            // The opened connection is passed through the instrumentation wrapper before the cast,
            // and both timeouts are 30 000 ms.
            httpConn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
            httpConn.setConnectTimeout(30 * 1000);
            httpConn.setReadTimeout(30 * 1000);
            httpConn.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            httpConn.setRequestProperty("Cookie", sessionID);
            // For a status of 400 or more getInputStream throws, so such responses end in the
            // catch and return null before the status check is reached.
            fis = httpConn.getInputStream();
            // Creates the folder if needed and removes any old file of that name, so the copy
            // starts from an empty file.
            FileUtils.createOrExistsDir(downloadDir);
            File downLoadFile = new File(downloadDir, filename);
            if (downLoadFile.exists()) {
                downLoadFile.delete();
            }

            // Only status 200 is saved and any other status returns null, with the finally block
            // still closing the stream and disconnecting.
            if (HttpURLConnection.HTTP_OK == httpConn.getResponseCode()) {
                saveToFile(filename, fis);
            } else {
                return null;
            }
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }

            try {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        // Returns the bare name, not a path, and onPostExecute rebuilds the File from downloadDir.
        return filename;
    }

    @Override
    protected void onCancelled() {
        // After cancel, AsyncTask calls this instead of onPostExecute, so the listener hears
        // nothing and only the dialog is closed.
        super.onCancelled();
        closeProgressDialog();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        closeProgressDialog();
        // Every failure, including a rejected file name or a non-200 status, gets the same
        // network-timeout message.
        if (result == null) {
            if (downloadListener != null) {
                downloadListener.failure("网络连接超时，请检查您的网络环境");
            }
            return;
        }
        File apkFile = new File(downloadDir, result);
        if (downloadListener != null) {
            downloadListener.success(apkFile);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Compares canonical paths so ".." segments and symlinks are resolved first. The appended
     * separator stops a sibling such as .../web/download2/a from matching the prefix
     * .../web/download.
     */
    private boolean isInDownloadDir(File file) {
        try {
            String base = new File(downloadDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            LogUtils.e(e);
            return false;
        }
    }

    /**
     * Copies the stream into downloadDir/fileName in 2048-byte chunks, replacing any existing
     * content. It requires mounted external storage and signals every failure by throwing, which
     * doInBackground catches.
     */
    private void saveToFile(String fileName, InputStream is) {
        String state = Environment.getExternalStorageState();//拿到sdcard是否可用的状态码
        if (state.equals(Environment.MEDIA_MOUNTED)) {   //如果sdcard可用

            File file = new File(downloadDir, fileName);

            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[2048];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                // 刷新缓冲区
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                // Checked IO errors are rethrown unchecked so they can leave this void method and
                // reach doInBackground's catch.
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // An unmounted card also fails by throwing, which doInBackground likewise turns into a
            // null result.
            throw new IllegalStateException("external storage not mounted");
        }
    }

    private void showProgressDialog() {
        // The null check keeps a second call from stacking another dialog, and the dismiss
        // listener clears the field so a later call can show a fresh one.
        if (mDialog == null) {
            mDialog = new ProgressDialog(context);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage(context.getResources().getString(R.string.maia_webkit_downloading));
            mDialog.setIndeterminate(false);
            // The back key can dismiss the dialog, which only clears mDialog, so the download
            // keeps running and still reports to the listener.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog = null;
                }
            });
            mDialog.show();
        }
    }

    private void closeProgressDialog() {
        // Does nothing if the dialog was already dismissed, for example by the back key, since the
        // dismiss listener has then already nulled the field.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * 下载文件的回调
     */
    public interface BrowserDownloadListener {

        /**
         * Called on the main thread with downloadDir/fileName once a 200 response has been fully
         * written.
         */
        void success(File file);

        /**
         * Called on the main thread with one fixed user-facing message, and the underlying
         * exception, if any, goes only to the log.
         */
        void failure(String errorInfo);

    }

}
