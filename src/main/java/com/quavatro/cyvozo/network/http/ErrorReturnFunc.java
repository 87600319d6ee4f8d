package com.quavatro.cyvozo.network.http;

import rx.functions.Func1;

/**
 * onErrorReturn function: turns the error of a request stream into a value. A subclass overrides
 * one of handleError, onErrorReturn or onError; each one falls back to the next.
 */
public abstract class ErrorReturnFunc<T> implements Func1<Throwable, T> {

    @Override
    public final T call(Throwable throwable) {
        return handleError(throwable);
    }

    public T handleError(Throwable throwable) {
        return onErrorReturn(throwable);
    }

    public T onErrorReturn(Throwable throwable) {
        return onError(throwable);
    }

    public T onError(Throwable throwable) {
        return null;
    }
}
