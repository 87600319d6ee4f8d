/*
 * Subscriber base that ignores completion and, on error, logs the stack trace under IKNetwork and
 * then calls onFailure without passing the throwable on.
 */
package com.quavatro.cyvozo.network.http;

import android.util.Log;

import rx.Subscriber;

public abstract class ErrorSubscriber<T> extends Subscriber<T> {

    public void onCompleted() {

    }

    public void onError(Throwable e) {
        Log.e("IKNetwork", Log.getStackTraceString(e));
        onFailure();
    }

    protected abstract void onFailure();
}
