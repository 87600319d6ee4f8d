/*
 * Logs every lifecycle callback of one BroadcastConnection, and each entry carries the
 * connection's toString with uid, slot, liveId and address. Connect failures go to
 * NetworkDiagnostics instead, while channel errors are logged as warnings with the full stack
 * trace. Each override calls the adapter's method first and adds no other behaviour.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.broadcast;

import android.util.Log;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.socketio.connection.core.ConnectionListener;
import com.quavatro.cyvozo.business.room.socketio.connection.util.NetworkDiagnostics;

class BroadcastLogListener extends ConnectionListener.Adapter {
    private final BroadcastConnection connection;

    BroadcastLogListener(BroadcastConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onOpen() {
        super.onOpen();
        Logger.infoRecord(true, "sa 开始建立建立链接", connection);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        Logger.infoRecord(true, " sa Connection Event", event, connection);
    }

    @Override
    public void onClose() {
        super.onClose();
        Logger.infoRecord(true, "sa shutdown了", connection);
    }

    @Override
    public void onConnected() {
        super.onConnected();
        Logger.infoRecord(true, "sa链接成功了", connection);
    }

    @Override
    public void onError(Throwable cause) {
        super.onError(cause);
        // The connection itself is not attached here; only the message and the cause reach the
        // diagnostics report.
        NetworkDiagnostics.reportError("sa connect failed", cause);
    }

    @Override
    public void onChannelActive() {
        super.onChannelActive();
        Logger.infoRecord(true, "sa channelActive", connection);
    }

    @Override
    public void onChannelInactive() {
        super.onChannelInactive();
        Logger.infoRecord(true, "sa channelInActive", connection);
    }

    @Override
    public void onChannelError(Throwable cause) {
        super.onChannelError(cause);
        // The stack trace is turned into a string so the whole trace lands in the recorded
        // warning.
        Logger.warnRecord(true, "sa 发生异常", connection, Log.getStackTraceString(cause));
    }
}
