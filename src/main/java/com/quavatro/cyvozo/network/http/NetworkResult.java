/*
 * Carries one raw outcome, from the network or the cache, between the request layer and response
 * parsing. It starts as a success, and markFailed flips it to a failure.
 */
package com.quavatro.cyvozo.network.http;

import okhttp3.Headers;

public class NetworkResult {
    public boolean fromCache = false;
    public boolean success = true;
    public String body;
    public long timestamp;
    public String errorMessage = "";
    public Headers headers;

    public NetworkResult(String resultJsonStr, long timestamp) {
        this.body = resultJsonStr;
        this.timestamp = timestamp;
    }

    /**
     * Used for live responses, so the timestamp is the moment of arrival; mode 3 compares it
     * against the cache timeout.
     */
    public NetworkResult(String response, Headers headers) {
        this.body = response;
        this.timestamp = System.currentTimeMillis();
        this.headers = headers;
    }

    public void markFailed(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }
}
