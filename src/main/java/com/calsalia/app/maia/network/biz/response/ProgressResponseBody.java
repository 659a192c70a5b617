/*
 * Wraps a Retrofit response's raw body so that each read from its source reports progress. A
 * forwarding source counts the bytes read and calls notifyProgress, which builds a ProgressEvent
 * measured against contentLength. The status checks let callers tell a partial (resumed) reply
 * from a full one.
 */
package com.calsalia.app.maia.network.biz.response;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.base.common.http.ProgressEvent;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import retrofit2.Response;

/**
 * A download's body that reports each read to the listener as a ProgressEvent. A reply without a
 * body (non-2xx) reads as empty.
 */
public class ProgressResponseBody extends ResponseBody {

    private final Response<ResponseBody> mResponse;
    private final ResponseBody mBody;
    private final HttpProgressListener mProgressListener;
    private BufferedSource mSource;

    public ProgressResponseBody(Response<ResponseBody> response, HttpProgressListener progressListener) {
        mResponse = response;
        mBody = response.body();
        mProgressListener = progressListener;
    }

    /**
     * 断点下载的响应(206)
     */
    public boolean isRangeResponse() {
        return mResponse.code() == HttpURLConnection.HTTP_PARTIAL;
    }

    /**
     * 完整内容的响应(200)
     */
    public boolean isNormalResponse() {
        return mResponse.code() == HttpURLConnection.HTTP_OK;
    }

    @Override
    public MediaType contentType() {
        return mBody == null ? null : mBody.contentType();
    }

    @Override
    public long contentLength() {
        return mBody == null ? -1 : mBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The source is built once and cached, so every caller reads through the same counter.
        // With no body, an empty Buffer is returned; it ends at once and reports no progress.
        if (mSource == null) {
            mSource = mBody == null ? new Buffer() : Okio.buffer(new ForwardingSource(mBody.source()) {
                private long has;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // End of stream (-1) is not added to the count, but it is still reported, and
                    // that report is the one marked done.
                    long read = super.read(sink, byteCount);
                    if (read != -1) {
                        has += read;
                    }
                    notifyProgress(has, read == -1);
                    return read;
                }
            });
        }
        return mSource;
    }

    private void notifyProgress(long has, boolean done) {
        if (mProgressListener == null) {
            return;
        }
        // An unknown length (-1) gives progress 0; otherwise, for example, 300 of 1200 bytes gives
        // 25.
        long total = contentLength();
        ProgressEvent event = new ProgressEvent();
        event.has = (int) has;
        event.total = (int) total;
        event.progress = total > 0 ? (int) (has * 100 / total) : 0;
        event.done = done;
        mProgressListener.onProgress(event);
    }
}
