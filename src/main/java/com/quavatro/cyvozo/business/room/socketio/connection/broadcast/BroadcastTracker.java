/*
 * Reports the outcomes of the broadcast connection as tracking events through TrackLimiter.
 * register attaches four listeners to a connection: subscribe and unsubscribe results, messages
 * that failed to parse, channel errors, and connect results with their duration. Each event
 * records whether the network is connected, plus the host and port. Host and port are read from
 * BroadcastManager's current connection, not from the connection the listener was registered on.
 * Every report is built inside a try block, so an exception while building or sending it only
 * prints a stack trace and does not escape into the connection's callbacks.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.broadcast;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.HashUtils;
import com.quavatro.cyvozo.base.utils.android.Networks;
import com.quavatro.cyvozo.business.room.socketio.connection.core.ConnectionListener;
import com.quavatro.cyvozo.business.room.socketio.connection.core.NoHostException;
import com.quavatro.cyvozo.business.room.socketio.connection.core.addr.RemoteSocketAddr;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.sa.SaMsgParseFailEvent;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.subscribe.SubscribeFailEvent;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.subscribe.SubscribeHandler;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.subscribe.SubscribeSuccessEvent;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;
import com.quavatro.cyvozo.business.room.socketio.connection.util.TrackLimiter;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLinkConnBreak;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLinkSaConnect;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLinkSaParseFail;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLinkSaSubscribe;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLinkSaUnsubscribe;

@SuppressWarnings("WeakerAccess")
class BroadcastTracker {
    void register(BroadcastConnection connection) {
        connection.addListener(new SubscribeTracker());
        connection.addListener(new ParseFailTracker());
        connection.addListener(new ConnBreakTracker());
        connection.addListener(new ConnectTracker());
    }

    @NonNull
    private String getConnState() {
        // Returns "1" when the device reports a connected network and "0" otherwise.
        return Networks.isConnected() ? "1" : "0";
    }

    @NonNull
    private String getCostMillis(long start) {
        // Uses elapsedRealtime, so wall-clock changes do not skew the cost. A start of 10000 and a
        // current value of 10350 give "350".
        return String.valueOf(SystemClock.elapsedRealtime() - start);
    }

    /**
     * 长链接解包异常上报日志。
     */
    class ParseFailTracker extends ConnectionListener.Adapter {
        @Override
        public void onEvent(Object event) {
            super.onEvent(event);
            // Only SaMsgParseFailEvent is reported; every other event falls through.
            if (event instanceof SaMsgParseFailEvent) {
                try {
                    ProtocolMessage msg = ((SaMsgParseFailEvent) event).msg;
                    Throwable cause = ((SaMsgParseFailEvent) event).cause;

                    final TrackLinkSaParseFail uaParseFail = new TrackLinkSaParseFail();
                    uaParseFail.body_len = String.valueOf(msg.bodyLength.getValue());
                    // A cause without a message leaves this field null.
                    uaParseFail.cause = cause.getMessage();
                    // Header fields are written in hex with a 0x prefix: a cmd of 27 becomes
                    // "0x1b" and a version of 1 becomes "0x1". Body length and seq stay decimal.
                    uaParseFail.cmd = "0x" + Integer.toHexString(msg.cmd.getValue());
                    uaParseFail.seq = String.valueOf(msg.seq.getValue());
                    uaParseFail.rescode = "0x" + Integer.toHexString(msg.rescode.getValue());
                    uaParseFail.conn_state = getConnState();
                    uaParseFail.version = "0x" + Integer.toHexString(msg.version.getValue());
                    RemoteSocketAddr remoteAddr = BroadcastManager.getRemoteAddr();
                    uaParseFail.host = remoteAddr.ip;
                    uaParseFail.port = String.valueOf(remoteAddr.port);
                    TrackLimiter.send(uaParseFail);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }


    /**
     * 订阅、取消订阅结果上报日志。
     */
    class SubscribeTracker extends ConnectionListener.Adapter {
        @Override
        public void onEvent(Object event) {
            // Failure and success events take the same path for each action. stat is "1" on
            // failure and "0" on success, and an action matching neither constant sends nothing.
            super.onEvent(event);
            if (event instanceof SubscribeFailEvent) {
                try {
                    UInt16 action = ((SubscribeFailEvent) event).action;
                    long cost = ((SubscribeFailEvent) event).costInMills;
                    if (HashUtils.isEqual(action, SubscribeHandler.ACTION_SUBSCRIBE)) {
                        TrackLinkSaSubscribe subscribe = buildSubscribe(false, cost);
                        TrackLimiter.send(subscribe);
                    }
                    if (HashUtils.isEqual(SubscribeHandler.ACTION_UNSUBSCRIBE, action)) {
                        TrackLinkSaUnsubscribe unsubscribe = buildUnsubscribe(false, cost);
                        TrackLimiter.send(unsubscribe);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            if (event instanceof SubscribeSuccessEvent) {
                try {
                    UInt16 action = ((SubscribeSuccessEvent) event).action;
                    long cost = ((SubscribeSuccessEvent) event).costInMills;
                    if (HashUtils.isEqual(action, SubscribeHandler.ACTION_SUBSCRIBE)) {
                        TrackLinkSaSubscribe saSubscribe = buildSubscribe(true, cost);
                        TrackLimiter.send(saSubscribe);
                    }
                    if (HashUtils.isEqual(action, SubscribeHandler.ACTION_UNSUBSCRIBE)) {
                        TrackLinkSaUnsubscribe unsubscribe = buildUnsubscribe(true, cost);
                        TrackLimiter.send(unsubscribe);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        @NonNull
        private TrackLinkSaSubscribe buildSubscribe(boolean success, long cost) {
            TrackLinkSaSubscribe saSubscribe = new TrackLinkSaSubscribe();
            // cause stays empty even for failures; only the action and the cost are taken from the
            // event.
            saSubscribe.cause = "";
            saSubscribe.conn_state = getConnState();
            saSubscribe.cost = String.valueOf(cost);
            RemoteSocketAddr remoteAddr = BroadcastManager.getRemoteAddr();
            saSubscribe.host = remoteAddr.ip;
            saSubscribe.port = String.valueOf(remoteAddr.port);
            BroadcastConnection conn = BroadcastManager.getInstance();
            // slot stays unset when the manager has no connection, for example after
            // closeConnection cleared it.
            if (conn != null)
                saSubscribe.slot = String.valueOf(conn.slot);
            saSubscribe.stat = success ? "0" : "1";
            return saSubscribe;
        }

        @NonNull
        private TrackLinkSaUnsubscribe buildUnsubscribe(boolean success, long cost) {
            TrackLinkSaUnsubscribe unsubscribe = new TrackLinkSaUnsubscribe();
            unsubscribe.cause = "";
            unsubscribe.conn_state = getConnState();
            unsubscribe.cost = String.valueOf(cost);
            RemoteSocketAddr remoteAddr = BroadcastManager.getRemoteAddr();
            unsubscribe.host = remoteAddr.ip;
            unsubscribe.port = String.valueOf(remoteAddr.port);
            unsubscribe.stat = success ? "0" : "1";
            BroadcastConnection conn = BroadcastManager.getInstance();
            if (conn != null)
                unsubscribe.slot = String.valueOf(conn.slot);
            return unsubscribe;
        }
    }

    /**
     * 建立链接结果上报日志。
     */
    class ConnectTracker extends ConnectionListener.Adapter {
        /**
         * Set on each onOpen. If a result arrives without a prior onOpen, the cost is measured
         * from 0, that is, from device boot.
         */
        private long startTime = 0;

        @Override
        public void onOpen() {
            startTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void onError(Throwable cause) {
            // NoHostException failures are not reported as connect results. Every other error is
            // sent with stat "1" and its message.
            if (!(cause instanceof NoHostException)) {
                try {
                    TrackLinkSaConnect uaConnect = buildConnect("1", cause.getMessage());
                    TrackLimiter.send(uaConnect);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        @Override
        public void onConnected() {
            super.onConnected();
            try {
                // A success is stat "0" with an empty cause, and its cost is measured from the
                // last onOpen.
                TrackLinkSaConnect uaConnect = buildConnect("0", "");
                TrackLimiter.send(uaConnect);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @NonNull
        private TrackLinkSaConnect buildConnect(String stat, String cause) {
            TrackLinkSaConnect saConnect = new TrackLinkSaConnect();
            saConnect.stat = stat;
            saConnect.cause = cause;
            saConnect.conn_state = getConnState();
            saConnect.cost = getCostMillis(startTime);
            RemoteSocketAddr remoteAddr = BroadcastManager.getRemoteAddr();
            saConnect.port = String.valueOf(remoteAddr.port);
            saConnect.host = remoteAddr.ip;
            return saConnect;
        }
    }

    /**
     * socket 链接异常事件上报日志。
     */
    class ConnBreakTracker extends ConnectionListener.Adapter {
        @Override
        public void onChannelError(Throwable cause) {
            super.onChannelError(cause);
            try {
                final TrackLinkConnBreak connBreak = new TrackLinkConnBreak();
                // Breaks are reported under the fixed conn value "sa", with the exception's
                // message as the cause.
                connBreak.conn = "sa";
                connBreak.conn_state = getConnState();
                connBreak.cause = cause.getMessage();
                RemoteSocketAddr remoteAddr = BroadcastManager.getRemoteAddr();
                connBreak.host = remoteAddr.ip;
                connBreak.port = String.valueOf(remoteAddr.port);
                TrackLimiter.send(connBreak);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
