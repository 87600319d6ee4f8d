/*
 * Wraps an OkHttp RequestBody in a ProgressRequestBody that reports upload progress to the given
 * listener.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.http.ProgressRequestListener;

import okhttp3.RequestBody;

public class ProgressRequestFactory {
    public static ProgressRequestBody create(RequestBody requestBody, ProgressRequestListener progressRequestListener) {
        return new ProgressRequestBody(requestBody, progressRequestListener);
    }
}
