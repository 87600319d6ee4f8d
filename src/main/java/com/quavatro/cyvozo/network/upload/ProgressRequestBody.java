/*
 * Wraps another OkHttp RequestBody, reusing its content type and length, and counts the bytes it
 * writes so a ProgressListener hears about upload progress. writeTo routes the wrapped body
 * through a counting ForwardingSink. That sink posts throttled reports of bytes written, total,
 * fraction and speed to the main thread.
 */
package com.quavatro.cyvozo.network.upload;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.network.http.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 处理文件流
 */
public class ProgressRequestBody extends RequestBody {

    private static final String TAG = ProgressRequestBody.class.getSimpleName();
    private final RequestBody requestBody;
    private final ProgressListener progressListener;

    /**
     * Built on each writeTo around that call's sink.
     */
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }


    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each call builds a fresh counting sink, so byte count and timing restart per write. The
        // flush pushes buffered bytes through the counter before writeTo returns.
        bufferedSink = Okio.buffer(createCountingSink(sink));
        requestBody.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    private Sink createCountingSink(Sink sink) {
        return new ForwardingSink(sink) {
            // Per-sink counters: running bytes written, the cached total, and the time and byte
            // count of the last report.
            long bytesWritten = 0L;
            long totalLength = 0L;
            long lastUpdateTime = System.currentTimeMillis();
            long lastBytes = 0L;

            @Override
            public void write(Buffer source, final long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total is read on the first write from this wrapper's contentLength, which
                // delegates to the wrapped body.
                if (totalLength == 0) totalLength = contentLength();
                bytesWritten += byteCount;
                final long finalSum = bytesWritten;
                long curTime = System.currentTimeMillis();
                // Reports on the first write, then at most once per 20 ms, and also when the count
                // reaches the total so the final report is not dropped.
                if (lastBytes == 0 || curTime - lastUpdateTime >= 20 || finalSum == totalLength) {//20毫秒刷新一次

                    // Bytes per second from elapsed milliseconds (at least 1). Example: 4096
                    // bytes written 20 ms apart gives 204800. The first report measures from when
                    // the sink was created.
                    long diffTime = curTime - lastUpdateTime;
                    if (diffTime == 0) diffTime += 1;
                    long diffBytes = (finalSum - lastBytes);
                    final long networkSpeed = diffBytes * 1000 / diffTime;

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Fraction as a float; for example, 1024 of 4096 bytes gives 0.25.
                            // Values are captured in finals because the Runnable runs later on the
                            // main looper.
                            progressListener.onProgress(finalSum, totalLength, (finalSum * 1.0f / totalLength), networkSpeed);
                        }
                    });
                    lastUpdateTime = System.currentTimeMillis();
                    lastBytes = finalSum;
                }

            }
        };
    }
}
