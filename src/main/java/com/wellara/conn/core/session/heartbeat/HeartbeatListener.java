/*
 * Sends periodic heartbeats once a connect finishes and reports the round-trip time of each reply.
 * A fixed-rate task on the shared executor writes a body-less message with cmd, first after two
 * seconds and then every periodSeconds. Each successful write records its time, and a reply with
 * the same command dispatches a HeartbeatEvent with the elapsed time. onStop cancels and clears
 * the task, so a later connect can start a new one.
 */
package com.wellara.conn.core.session.heartbeat;

import android.support.annotation.GuardedBy;
import android.support.annotation.Nullable;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.ConnListener;
import com.wellara.conn.core.ConnectionEvents;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.Message2;
import com.wellara.conn.core.address.ConnSocketAddress;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.LogHelper;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * heartbeat controller
 */
public class HeartbeatListener implements ConnListener {

    private final InkeConnection conn;
    private final long periodSeconds;
    private final UInt16 cmd;

    @GuardedBy("this")
    private volatile ScheduledFuture<?> heartbeatTimer;

    /**
     * Set in the write's success callback rather than when the task runs. Written at 5000 ms and
     * answered at 5120 ms gives an RTT of 120.
     */
    private volatile long lastPingMillis = CoreUtils.elapsedRealtime();

    public HeartbeatListener(InkeConnection conn, long heartbeatPeriodInSec, UInt16 cmd) {
        this.conn = conn;
        this.periodSeconds = heartbeatPeriodInSec;
        this.cmd = cmd;
    }

    @Override
    public void onMessage(Message2 msg) {
        if (msg.command.equals(cmd)) {
            LogHelper.debug("Heartbeat", "接收到心跳回包: " + msg.resultCode);
            // Only the latest send time is kept, so a reply that arrives after a later ping
            // succeeded is measured against that later ping.
            conn.dispatchEvent(new HeartbeatEvent(CoreUtils.elapsedRealtime() - lastPingMillis));
        }
    }

    @Override
    public void onConnectFinish() {
        startHeartbeat();
    }

    @Override
    public void onStop() {
        stopHeartbeat();
    }

    private synchronized void startHeartbeat() {
        // The null check makes repeated onConnectFinish calls harmless; one timer runs until
        // stopHeartbeat clears it.
        if (heartbeatTimer == null) {
            heartbeatTimer = ConnectionManager.getExecutor().scheduleAtFixedRate(
                    this::sendHeartbeat, 2, periodSeconds, TimeUnit.SECONDS);
        }
    }

    private void sendHeartbeat() {
        LogHelper.info("Heartbeat", "发送心跳, conn:" + conn);
        conn.writeMessage(conn.newMessage(cmd), new InkeConnection.Callback2() {
            @Override
            public void onFailure(int code, @Nullable Throwable cause) {
                LogHelper.error("Heartbeat", "send heartbeat failed, code: " + code, cause);
            }

            @Override
            public void onSuccess() {
                // 心跳发送成功
                LogHelper.debug("Heartbeat", "send heartbeat success");
                lastPingMillis = CoreUtils.elapsedRealtime();
            }
        });
    }

    private synchronized void stopHeartbeat() {
        LogHelper.debug("Heartbeat", "stop heartbeat, conn:" + conn);
        if (heartbeatTimer != null) {
            // cancel(true) may interrupt a send in progress. Setting the field to null lets
            // startHeartbeat schedule a new timer.
            heartbeatTimer.cancel(true);
            heartbeatTimer = null;
        }
    }

    @Override
    public void onConnectSuccess(ConnSocketAddress address, long cost) {
        ConnectionEvents.onConnectSuccess(this, address, cost);
    }

    @Override
    public void onEvent(Object event) {
        ConnectionEvents.onEventDispatch(this, event);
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

    @Override
    public void onChannelInactive() {
        // Channel loss is forwarded as onShutdown, not onChannelInactive.
        ConnectionEvents.onShutdown(this);
    }

}
