/*
 * Wraps a RequestBody so that writing it reports upload progress. writeTo routes the delegate's
 * output through a ProgressSink, which counts bytes as they pass and calls the listener with bytes
 * written, the total length and a bytes-per-second rate. Content type and length come from the
 * delegate, and the length is -1 when reading it throws.
 */
package com.quavatro.cyvozo.network.http.request;

import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 包装请求体，用于回调上传进度
 *
 */
public class ProgressRequestBody extends RequestBody {
    private static final String                   TAG =
            ProgressRequestBody.class.getSimpleName();
    protected            RequestBody              delegate;  //实际的待包装请求体
    protected            ProgressListener         listener;  //进度回调接口
    /**
     * A new sink is created on each writeTo, so counts and timing start over if the body is
     * written again.
     */
    protected            ProgressSink progressSink;//包装后的Sink

    public ProgressRequestBody(RequestBody delegate) {
        this.delegate = delegate;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        // -1 is OkHttp's value for an unknown length.
        long contentLength = -1;
        try {
            contentLength = delegate.contentLength();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        return contentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        progressSink = new ProgressSink(sink);
        // The buffer passes the delegate's small writes on to ProgressSink in larger chunks.
        // Without the flush, the last buffered bytes would never reach the sink or be reported.
        BufferedSink bufferedSink = Okio.buffer(progressSink);
        delegate.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    protected final class ProgressSink extends ForwardingSink {
        private long bytesWritten = 0;
        private long totalBytes   = 0;
        private long lastTime;
        private long lastBytes;

        public ProgressSink(Sink delegate) {
            super(delegate);
            lastTime = System.currentTimeMillis();
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // The total is read on the first write. When it stays at -1 (unknown), bytesWritten
            // never equals it, so only the time rule triggers reports.
            if (totalBytes <= 0) totalBytes = contentLength();
            bytesWritten += byteCount;

            long curTime = System.currentTimeMillis();
            // Reports at most once per 20 ms, plus on the final chunk when the length is known.
            // lastBytes starts at 0, so the first write always reports.
            if (lastBytes == 0 || curTime - lastTime >= 20 || bytesWritten == totalBytes) {
                // Bytes per second, from elapsed milliseconds (at least 1).
                // For example, 7000 bytes over 3500 ms gives 2000, and 30000 bytes over
                // 20 ms gives 1500000. The first report measures from when the sink was created.
                long diffTime  = curTime - lastTime;
                if (diffTime == 0) diffTime += 1;
                long diffBytes     = bytesWritten - lastBytes;
                long networkSpeed  = diffBytes * 1000 / diffTime;
                if (listener != null) listener.onProgress(bytesWritten, totalBytes, networkSpeed);
                // lastTime is reset after the listener returns, so time spent in the callback is
                // not counted in the next interval.
                lastTime = System.currentTimeMillis();
                lastBytes = bytesWritten;
            }
        }
    }

    public interface ProgressListener {
        /**
         * progress is the cumulative byte count, and total may be -1 when the length is unknown.
         */
        void onProgress(long progress, long total, long networkSpeed);
    }
}
