/*
 * Base for retry policies: binds each strategy to one connection, only once, and leaves retry to
 * subclasses.
 */
package com.wellara.conn.core.retry;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.wellara.conn.core.InkeConnection;

import java.util.concurrent.atomic.AtomicReference;

public abstract class RetryStrategy {

    private final AtomicReference<InkeConnection> conn = new AtomicReference<>(null);

    @NonNull
    public InkeConnection getConn() {
        return conn.get();
    }

    @CallSuper
    public void attach(InkeConnection conn) {
        // compareAndSet from null makes the binding one-shot across threads; a second attach
        // throws, and getConn returns null until attach succeeds.
        if (!this.conn.compareAndSet(null, conn)) {
            throw new IllegalStateException("has initialized!");
        }
    }

    public abstract void retry();
}
