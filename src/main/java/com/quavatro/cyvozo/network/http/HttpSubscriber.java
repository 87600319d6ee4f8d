package com.quavatro.cyvozo.network.http;

import android.util.Log;

import rx.Subscriber;

/**
 * A subscriber of a request's Observable: onRequestStart when it is subscribed, onNext with the
 * response, onFinish once the stream ends, completed or failed (a failure is logged).
 */
public abstract class HttpSubscriber<T> extends Subscriber<T> {

    @Override
    public void onStart() {
        onRequestStart();
    }

    @Override
    public void onCompleted() {
        onFinish();
    }

    @Override
    public void onError(Throwable e) {
        Log.e("IKNetwork", Log.getStackTraceString(e));
        onFinish();
    }

    protected void onRequestStart() {
    }

    protected void onFinish() {
    }
}
