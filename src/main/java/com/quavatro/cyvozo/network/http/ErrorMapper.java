/*
 * Adapts error handling to an Rx Func1: call logs the throwable's stack trace under the IKNetwork
 * tag, then subclasses turn the throwable into a value of type R in convertError.
 */
package com.quavatro.cyvozo.network.http;

import android.util.Log;

import rx.functions.Func1;

public abstract class ErrorMapper<R> implements Func1<Throwable, R> {
    @Override
    public R call(Throwable throwable) {
        return handleError(throwable);
    }

    public R handleError(Throwable throwable) {
        Log.e("IKNetwork", Log.getStackTraceString(throwable));
        return convertError(throwable);
    }

    public abstract R convertError(Throwable e);
}
