/*
 * Receives either a successful result or an error number with a message.
 */
package com.quavatro.cyvozo.business.shortvideo.callback;

public interface ResultCallback<T> {

    void onSuccess(T t);

    void onError(int errorNo, String msg);

}
