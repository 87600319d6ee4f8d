package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;

/**
 * The request layer's HttpCallback under the name some callers use.
 */
public interface ResponseCallback<T extends BaseHttpResponse> extends HttpCallback<T> {
}
