package com.quavatro.cyvozo.network.http;

/**
 * Progress of a request body being written: bytes written, total bytes, their ratio and the
 * bytes per second since the last report.
 */
public interface ProgressListener {
    void onProgress(long current, long total, float percent, long speed);
}
