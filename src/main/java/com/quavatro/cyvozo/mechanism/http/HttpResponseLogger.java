/*
 * Builds an RxJava Action1 that writes one IKLog info line for each response it receives. It
 * changes nothing, so it can sit beside an Observable chain as a side step.
 */
package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;

import rx.functions.Action1;

/**
 * Logs each response of a request under a tag: whether it succeeded, its code and message.
 */
public final class HttpResponseLogger {

    private HttpResponseLogger() {
    }

    /**
     * Each call returns a new listener bound to tag. T only narrows which response types the
     * listener accepts.
     */
    public static <T extends BaseHttpResponse> Action1<T> forTag(final String tag) {
        return new Action1<T>() {
            @Override
            public void call(T response) {
                // A null response is logged as such, because calling its getters would throw.
                if (response == null) {
                    IKLog.info(tag + " response: null");
                } else {
                    IKLog.info(tag + " response: success=" + response.isSuccess() + " code="
                            + response.getErrorCode() + " message=" + response.getErrorMessage());
                }
            }
        };
    }
}
