/*
 * A subscriber that ignores items and completion and only logs errors under the tag IKNetwork,
 * wrapping each error with the message given at construction so the log shows which call failed.
 */
package com.quavatro.cyvozo.network.http;

import android.util.Log;

public class DefaultSubscriber<T> extends rx.Subscriber<T> {
    private String errorMessage = "";

    private DefaultSubscriber() {
    }

    public DefaultSubscriber(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Log.e("IKNetwork", Log.getStackTraceString(new InkeSubscriberException(errorMessage, e)));
    }

    @Override
    public void onNext(T t) {

    }

    static class InkeSubscriberException extends RuntimeException {
        InkeSubscriberException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }
}
