package com.quavatro.cyvozo.network.http;

import android.content.Context;

/**
 * The request layer's RequestSender under the name some callers use.
 */
public final class HttpService {

    private HttpService() {
    }

    public static RequestSender from(Context context) {
        return RequestSender.getInstance(context);
    }
}
