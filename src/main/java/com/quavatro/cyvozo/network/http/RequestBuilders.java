package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.network.download.DownloadDBManager;
import com.quavatro.cyvozo.network.download.DownloadInfo;

import java.io.File;
import java.util.Map;

import okhttp3.Request;

/**
 * Helpers of the request classes: an OkHttp request builder with a request's headers, and the
 * reset of a download to its start.
 */
public final class RequestBuilders {

    private RequestBuilders() {
    }

    public static Request.Builder createRequestBuilder(HttpHeaders headers) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder;
    }

    /**
     * Deletes what was downloaded and sets the download back to nothing done, then stores it.
     */
    public static void resetDownload(DownloadInfo downloadInfo) {
        if (downloadInfo.getTargetPath() != null) {
            File file = new File(downloadInfo.getTargetPath());
            if (file.exists()) {
                file.delete();
            }
        }
        downloadInfo.setDownloadLength(0);
        downloadInfo.setTotalLength(0);
        downloadInfo.setProgress(0);
        downloadInfo.setNetworkSpeed(0);
        DownloadDBManager.INSTANCE.replace(downloadInfo);
    }
}
