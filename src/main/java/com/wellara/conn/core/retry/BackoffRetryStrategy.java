/*
 * Reconnects an InkeConnection after growing delays kept by a BackoffDelay. attach binds the
 * connection and registers this object as its listener, so the connection's own callbacks steer
 * the backoff: a new connect attempt or a success resets the delay and drops any scheduled retry.
 * Callbacks it has no use for are forwarded unchanged to ConnectionEvents. attach must come before
 * retry, which connects through getConn.
 */
package com.wellara.conn.core.retry;

import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.ConnListener;
import com.wellara.conn.core.ConnectionEvents;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.Message2;
import com.wellara.conn.core.address.ConnSocketAddress;
import com.wellara.conn.core.timer.BackoffDelay;

/**
 * 退避重连策略，连接成功后重置退避延迟
 */
public class BackoffRetryStrategy extends RetryStrategy implements ConnListener {

    private final BackoffDelay backoff;

    /**
     * BackoffDelay treats these as milliseconds; for example 1000, 2 and 8000 require gaps of
     * 1000, then 2000, 4000, then 8000 ms between attempts.
     */
    public BackoffRetryStrategy(@IntRange(from = 1) int startDelay,
        @FloatRange(from = 1) float multiplier, @IntRange(from = 1) int maxDelay) {
        backoff = new BackoffDelay(startDelay, multiplier, maxDelay);
    }

    @Override
    public void attach(InkeConnection conn) {
        // super.attach throws on a second call, so the listener is never added twice.
        super.attach(conn);
        conn.addObserver(this);
    }

    @Override
    public void retry() {
        // Connects at once on the calling thread if the current delay has passed since the last
        // attempt; otherwise a single deferred attempt is queued on the shared executor.
        backoff.scheduleWithBackoff(ConnectionManager.getExecutor(), () -> {
            getConn().connect("backoff retry strategy");
        });
    }

    @Override
    public void onConnectSuccess(ConnSocketAddress address, long cost) {
        // After a success the next failure sequence starts again at startDelay.
        backoff.reset();
    }

    @Override
    public void onConnectStart() {
        backoff.reset();
        backoff.cancel();
    }

    @Override
    public void onMessage(Message2 msg) {
        ConnectionEvents.onMessageDispatch(this, msg);
    }

    @Override
    public void onEventDispatch(Object event) {
        ConnectionEvents.onEventDispatch(this, event);
    }

    @Override
    public void onErrorEvent(Throwable theError) {
        ConnectionEvents.onErrorEvent(this, theError);
    }

    @Override
    public void onConnectFail(Throwable throwable, long cost) {
        ConnectionEvents.onConnectFail(this, throwable, cost);
    }

    @Override
    public void onConnectFinish() {
        ConnectionEvents.onConnectFinish(this);
    }

    @Override
    public void onConnectAttempt(ConnSocketAddress address, long cost) {
        ConnectionEvents.onConnectAttempt(this, address, cost);
    }

    @Override
    public void onDisconnect() {
        ConnectionEvents.onDisconnect(this);
    }

    @Override
    public void onShutdown() {
        ConnectionEvents.onShutdown(this);
    }
}
