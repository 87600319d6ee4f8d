/*
 * Watches one connection and asks it to reconnect when it is down. After a connect finishes, a
 * task runs once per second and reconnects only if the connection is neither connected nor shut
 * down. A TimeoutEvent reconnects without that check. Channel loss runs the same guarded check.
 * onStop cancels the periodic task, and the remaining callbacks only forward to ConnectionEvents.
 */
package com.wellara.conn.core.session;

import android.support.annotation.GuardedBy;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.ConnListener;
import com.wellara.conn.core.ConnectionEvents;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.Message2;
import com.wellara.conn.core.address.ConnSocketAddress;
import com.wellara.conn.core.timer.TimeoutEvent;
import com.wellara.conn.core.util.CoreUtils;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * monitor connectivity
 * 通过定时监测连接状态, 并尝试重新连接
 */
public class ConnWatchdog implements ConnListener {

    private final InkeConnection conn;
    @GuardedBy("this")
    private ScheduledFuture<?> checkTask;

    public ConnWatchdog(InkeConnection conn) {
        this.conn = conn;
    }

    @Override
    public void onConnectFinish() {
        // Cancelling and replacing under the monitor keeps a repeated onConnectFinish from leaving
        // two periodic checks running; onStop takes the same lock.
        synchronized (this) {
            // if there is a pending task, destroy it
            CoreUtils.cancelFuture(checkTask);
            checkTask = ConnectionManager.getExecutor().scheduleAtFixedRate(
                    () -> reconnect("routine check"),
                    1,
                    1,
                    TimeUnit.SECONDS);
        }
    }

    /**
     * Skipping shut-down connections keeps a stopped connection from being revived. The reason is
     * suffixed with the connection's own text for logging.
     */
    private void reconnect(String reason) {
        if (!conn.isConnected() && !conn.isShutdown()) {
            conn.reconnect(reason + ", " + conn);
        }
    }

    @Override
    public void onEvent(Object event) {
        // 超时事件, 尝试重连
        if (event instanceof TimeoutEvent) {
            // Unlike the routine check, this path reconnects without testing isConnected or
            // isShutdown; a code of 0 gives the reason timeout-0.
            int code = ((TimeoutEvent) event).code;
            conn.reconnect("timeout-" + code);
        }
    }

    @Override
    public void onChannelInactive() {
        // 连接断开, 尝试重连
        reconnect("channelInActive");
    }

    @Override
    public void onStop() {
        synchronized (this) {
            CoreUtils.cancelFuture(checkTask);
        }
    }

    @Override
    public void onConnectSuccess(ConnSocketAddress address, long cost) {
        ConnectionEvents.onConnectSuccess(this, address, cost);
    }

    @Override
    public void onMessage(Message2 msg) {
        ConnectionEvents.onMessageDispatch(this, msg);
    }

    @Override
    public void onError(Throwable error) {
        ConnectionEvents.onErrorEvent(this, error);
    }

    @Override
    public void onConnectFailed(Throwable error, long cost) {
        ConnectionEvents.onConnectFail(this, error, cost);
    }

    @Override
    public void onConnectAttempt(ConnSocketAddress address, long cost) {
        ConnectionEvents.onConnectAttempt(this, address, cost);
    }

    @Override
    public void onDisconnect() {
        ConnectionEvents.onDisconnect(this);
    }
}
