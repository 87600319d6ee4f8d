package com.quavatro.cyvozo.network.http;

import android.content.Context;

/**
 * The request layer's RequestSender under the name some callers use.
 */
public final class NetworkRequester {

    private NetworkRequester() {
    }

    public static RequestSender getInstance(Context context) {
        return RequestSender.getInstance(context);
    }
}
