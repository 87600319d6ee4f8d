/*
 * Keeps retrying a broadcast connection that dropped without being disconnected on purpose. A
 * channel error, a connect error or an inactive channel each start checkLink. checkLink asks the
 * connection to reconnect if needed and schedules itself again one second later. Only read and
 * write timeout errors are passed on as a possible read timeout; every other trigger passes false.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.broadcast;

import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.room.socketio.connection.core.ConnectionListener;

import io.netty.handler.timeout.ReadTimeoutException;
import io.netty.handler.timeout.WriteTimeoutException;

import java.util.concurrent.TimeUnit;

import rx.Subscription;

class DeadLinkDetector extends ConnectionListener.Adapter {
    private final BroadcastConnection connection;
    /**
     * Holds the one pending re-check. A new schedule cancels the old one, so a burst of errors
     * does not stack several timers.
     */
    private volatile Subscription pendingCheck;

    DeadLinkDetector(BroadcastConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onChannelError(Throwable cause) {
        boolean possibleReadTimeout = isTimeout(cause);
        checkLink(possibleReadTimeout);
    }

    private boolean isTimeout(Throwable cause) {
        return cause instanceof ReadTimeoutException
                || cause instanceof WriteTimeoutException;
    }

    @Override
    public void onError(Throwable cause) {
        checkLink(false);
    }

    @Override
    public void onChannelInactive() {
        checkLink(false);
    }

    // Reconnects and re-checks every second until the link is active or deliberately disconnected
    private void checkLink(boolean possibleReadTimeout) {
        BroadcastConnection conn = connection;
        if (conn.isDisconnected() || conn.isActive())
            return;
        conn.reconnectIfNeeded(possibleReadTimeout);
        // The re-check keeps the timeout flag it started with, until the link is active or
        // disconnected.
        scheduleCheck(new Runnable() {
            @Override
            public void run() {
                checkLink(possibleReadTimeout);
            }
        });
    }

    private void scheduleCheck(Runnable action) {
        Subscription prev = pendingCheck;
        if (prev != null && !prev.isUnsubscribed()) {
            prev.unsubscribe();
        }
        pendingCheck = RxExecutors.Computation.delay(action, 1, TimeUnit.SECONDS);
    }
}
