/*
 * Makes the rest of the chain run on the main thread, directly when already there and otherwise by
 * posting to the main looper.
 */
package com.quavatro.cyvozo.common.store;

import android.os.Handler;
import android.os.Looper;

public class MainThreadMiddleware<A, S> implements Store.Middleware<A, S> {
    @Override
    public void apply(Store<A, S> store, final A action, final Store.Next<A> next) {
        if (isMainThread()) {
            next.proceed(action);
            return;
        }
        // When the work is posted, dispatch returns before the reducer runs, so the state it
        // returns does not yet include this action.
        final Handler mainHandler = new Handler(Looper.getMainLooper());  //  get handler
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                next.proceed(action); // .proceed in main thread
            }
        });

    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
