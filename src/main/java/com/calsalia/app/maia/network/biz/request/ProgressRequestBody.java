/*
 * Wraps another request body, passing its type and length straight through, and writes it via a
 * forwarding sink that counts bytes as they go out. Each chunk written yields a new ProgressEvent
 * with the running count, the total from contentLength, a percentage and a done flag.
 */
package com.calsalia.app.maia.network.biz.request;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.base.common.http.ProgressEvent;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * An upload body that reports each write to the listener as a ProgressEvent.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody mBody;
    private final HttpProgressListener mProgressListener;

    private ProgressRequestBody(RequestBody body, HttpProgressListener progressListener) {
        mBody = body;
        mProgressListener = progressListener;
    }

    public static ProgressRequestBody create(RequestBody body, HttpProgressListener progressListener) {
        return new ProgressRequestBody(body, progressListener);
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The length is read once before writing. A body that reports -1 (unknown length) gives
        // progress 0, and done is never true because the count is never negative.
        final long total = contentLength();
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            private long has;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                has += byteCount;
                if (mProgressListener != null) {
                    ProgressEvent event = new ProgressEvent();
                    event.has = (int) has;
                    event.total = (int) total;
                    // The percentage is computed in long before the cast: 500 of 2000 bytes gives
                    // 500*100/2000 = 25.
                    event.progress = total > 0 ? (int) (has * 100 / total) : 0;
                    event.done = has == total;
                    mProgressListener.onProgress(event);
                }
            }
        });
        // The wrapped body writes into the counting sink. The flush moves the buffered tail down
        // to the forwarding sink, which is when the last progress events fire.
        mBody.writeTo(progressSink);
        progressSink.flush();
    }
}
