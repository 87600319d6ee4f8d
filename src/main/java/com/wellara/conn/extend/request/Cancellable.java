/*
 * Cancellation handle: cancel() sets a volatile flag read by isCancelled(), and any override must
 * call super so the flag is set.
 */
package com.wellara.conn.extend.request;

import android.support.annotation.CallSuper;

/**
 * 收发消息后，通过{@link Cancellable#cancel()}实现消息的取消
 */
public abstract class Cancellable {

    static final Cancellable EMPTY = new Cancellable() {
    };
    private volatile boolean cancelled = false;

    /**
     * The flag is set before cancelAction runs, so isCancelled() already returns true inside the
     * action.
     */
    public static Cancellable ofAction(Runnable cancelAction) {
        return new Cancellable() {
            @Override
            public void cancel() {
                super.cancel();
                cancelAction.run();
            }
        };
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @CallSuper
    public void cancel() {
        this.cancelled = true;
    }
}
