/*
 * Sends subscribe, unsubscribe and switch requests for a live id as binary SUBSCRIBE messages.
 * Each send records the action and the send time, then arms a timeout only once the write
 * succeeds. A SUBSCRIBE reply cancels the timeout, logs the parsed body when the type matches, and
 * dispatches a SubscribeResultEvent. Only one request is tracked at a time: a newer send
 * overwrites the action and the time, so a late reply to an older request is reported with the
 * newer values. A timeout dispatches a TimeoutEvent of kind 2.
 */
package com.wellara.conn.core.subscribe;

import android.support.annotation.GuardedBy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.ConnListener;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.Message2;
import com.wellara.conn.core.flags.HandshakeConfig;
import com.wellara.conn.core.timer.DelayedRunner;
import com.wellara.conn.core.timer.TimeoutEvent;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.LogHelper;

import java.util.concurrent.TimeUnit;

/**
 * 处理订阅逻辑
 */
public class SubscribeHandler implements ConnListener {

    /**
     * 订阅
     */
    public static final UInt16 ACTION_SUBSCRIBE = UInt16.of(0x0100);
    /**
     * 取消订阅
     */
    public static final UInt16 ACTION_UNSUBSCRIBE = UInt16.of(0x0200);
    /**
     * 切换订阅
     */
    public static final UInt16 ACTION_SWITCH = UInt16.of(0x0300);

    private final InkeConnection connection;

    /**
     * Action of the latest send, reported with the next reply.
     */
    @GuardedBy("this")
    private volatile UInt16 currentAction;

    /**
     * Send time of the latest request, used to compute the cost of the result.
     */
    @GuardedBy("this")
    private volatile long sentAt;

    /**
     * Uses the reconnect timeout in milliseconds; it is armed after a successful write and
     * cancelled by a reply or a disconnect.
     */
    private final DelayedRunner timeoutTask;

    public SubscribeHandler(InkeConnection connection) {
        this.connection = connection;
        this.timeoutTask = new DelayedRunner(ConnectionManager.getExecutor(),
                ConnectionManager.getReconnectTimeout(),
                TimeUnit.MILLISECONDS);
    }

    @Override
    public void onMessage(Message2 msg) {
        if (msg.command.equals(HandshakeConfig.SUBSCRIBE)) {
            // Any SUBSCRIBE reply stops the timeout, including a failed one.
            timeoutTask.cancel();
            LogHelper.debug("Subscribe", "subscribe response: " + msg);
            handleResponse(msg);
        }
    }

    private void handleResponse(Message2 msg) {
        if (CoreUtils.isMatchingType(msg)) {
            // Parses the raw body bytes, not decodedBody, and only for replies of the matching
            // type.
            final SubscribeResponse response = SubscribeResponse.parse(msg.body);
            LogHelper.info("Subscribe", "订阅回执: " + response);
        }
        // For example, with sentAt 5000 and a reply at 5120 the event reports a cost of 120, with
        // success taken from the same isMatchingType test.
        connection.dispatchEvent(new SubscribeResultEvent(currentAction,
                CoreUtils.isMatchingType(msg),
                msg.resultCode,
                CoreUtils.elapsedRealtime() - sentAt));
    }

    public void subscribe(String liveId) {
        sendAction(ACTION_SUBSCRIBE, liveId);
    }

    public void unsubscribe(String liveId) {
        sendAction(ACTION_UNSUBSCRIBE, liveId);
    }

    public void switchTopic(String liveId) {
        sendAction(ACTION_SWITCH, liveId);
    }

    /**
     * Builds a subscribe message without sending it; the action, the send time and the timeout
     * stay untouched, so its reply reports the last values set by sendAction.
     */
    public Message2 createSubscribeMessage(String liveId) {
        return buildRequest(ACTION_SUBSCRIBE, liveId);
    }

    private void sendAction(UInt16 action, String liveId) {
        // Both values are set before the write so that a fast reply already sees them.
        this.currentAction = action;
        this.sentAt = CoreUtils.elapsedRealtime();

        final Message2 msg = buildRequest(action, liveId);
        connection.writeMessage(msg, new InkeConnection.Callback2() {
            @Override
            public void onFailure(int code, @Nullable Throwable cause) {
                LogHelper.error("Subscribe", "subscribe send fail", cause);
            }

            @Override
            public void onSuccess() {
                LogHelper.debug("Subscribe", "subscribe send success");
                // The timeout is armed only on a successful write; a failed write gets no timeout
                // and no result event.
                timeoutTask.schedule(() -> {
                    LogHelper.info("Subscribe", "subscribe timeout: action: " + action + ", liveId: " + liveId);
                    notifyTimeout();
                });
            }
        });
    }

    @NonNull
    private Message2 buildRequest(UInt16 action, String liveId) {
        final Message2 msg = connection.newMessage(HandshakeConfig.SUBSCRIBE);
        final SubscribeParams request = SubscribeParams.create(liveId);
        // The body is the binary layout from SubscribeParams.encode, with the action code first.
        msg.body = SubscribeParams.encode(action, request);
        return msg;
    }

    private void notifyTimeout() {
        connection.dispatchEvent(new TimeoutEvent(2, timeoutTask.getTimeoutMillis()));
    }

    @Override
    public void onDisconnect() {
        timeoutTask.cancel();
    }

}
