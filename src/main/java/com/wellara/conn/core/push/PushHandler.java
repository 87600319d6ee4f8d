/*
 * Handles server pushes for the two commands in pushTypes. Each push goes to UserMsgCenter
 * unfiltered first. When the message type is NEED_ACK, its body supplies a task id that is
 * answered with a PUSH_ACK whose JSON lists type and taskid. After a successful handshake, one
 * body-less PUSH_MSG_4 sync request is scheduled after a random delay, and any earlier pending one
 * is cancelled. onDisconnect cancels it. The syncTask future is only read and written while
 * holding this object's lock.
 */
package com.wellara.conn.core.push;

import android.support.annotation.GuardedBy;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.ConnListener;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.Message2;
import com.wellara.conn.core.flags.HandshakeConfig;
import com.wellara.conn.core.flags.PushFlags;
import com.wellara.conn.core.session.handshake.HandshakeResultEvent;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.LogHelper;
import com.wellara.conn.session.UserMsgCenter;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushHandler implements ConnListener {

    private final InkeConnection connection;

    // 握手成功后延迟发送的同步推送任务
    @GuardedBy("this")
    private ScheduledFuture<?> syncTask;

    /**
     * Maps a push command to the type string echoed in the ack body; commands missing here are not
     * treated as pushes.
     */
    private static final Map<UInt16, String> pushTypes = new HashMap<>();

    static {
        pushTypes.put(HandshakeConfig.PUSH_MSG_3, "3");
        pushTypes.put(HandshakeConfig.PUSH_MSG_4, "4");
    }

    public PushHandler(InkeConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onMessage(Message2 msg) {
        String pushType = pushTypes.get(msg.command);
        if (pushType != null) {
            handlePush(msg, pushType);
        }
        // PUSH_ACK replies from the server are only logged; this check runs independently of the
        // push branch above.
        if (HandshakeConfig.PUSH_ACK.equals(msg.command)) {
            LogHelper.debug("Push", "推送回包消息: " + msg);
        }
    }

    private void handlePush(Message2 msg, String pushType) {
        LogHelper.debug("Push", "接收到推送消息: " + msg);
        // Dispatch happens before any ack work, so listeners see the push whether or not an ack is
        // sent.
        UserMsgCenter.getInstance().dispatchUnfiltered(msg);
        final boolean needResponse = msg.type.equals(PushFlags.NEED_ACK);
        if (needResponse) {
            // Keeps the ids in the order they were added and drops duplicates.
            final Set<String> taskIds = new LinkedHashSet<>();
            CoreUtils.parseJson(msg.decodedBody, json -> {
                String taskid = json.optString("taskid");
                boolean needAck = json.optBoolean("needack", false);
                // A task is acked only if the message type equals NEED_ACK, its body has needack
                // true and taskid is non-empty. If parseJson never calls back, nothing is acked.
                if (needAck && !TextUtils.isEmpty(taskid)) {
                    taskIds.add(taskid);
                }
            });
            // No ack is written when no qualifying task id was found.
            if (!taskIds.isEmpty()) {
                sendPushAck(pushType, taskIds);
            }
        }
    }

    /**
     * Public so callers can ack several tasks at once; every id in the iterable becomes one array
     * element.
     */
    public void sendPushAck(String type, Iterable<String> taskIds) {
        final String body = buildAckBody(type, taskIds);
        final Message2 msg = connection.newMessage(HandshakeConfig.PUSH_ACK);
        // The ack message itself is marked NEED_ACK.
        msg.type = PushFlags.NEED_ACK;
        msg.body = CoreUtils.encodeUtf8(body);
        connection.writeMessage(msg, new InkeConnection.Callback2() {
            @Override
            public void onFailure(int code, @Nullable Throwable cause) {
                LogHelper.error("Push", "推送回包消息发送失败，code: " + code, cause);
            }

            @Override
            public void onSuccess() {
                LogHelper.info("Push", "推送回包消息发送完成");
            }
        });
    }

    /**
     * For example, type "3" and ids ["a","b"] give the array
     * [{"type":"3","taskid":"a"},{"type":"3","taskid":"b"}], which connection.buildArrayBody then
     * turns into the final body string.
     */
    private String buildAckBody(String type, Iterable<String> taskIds) {
        // "[{\"type\":\"" + type + "\",\"taskid\":\"" + taskid + "\"}]"
        final JSONArray data = new JSONArray();
        for (String taskId : taskIds) {
            try {
                final JSONObject json = new JSONObject();
                json.put("type", type);
                json.put("taskid", taskId);
                data.put(json);
            } catch (JSONException e) {
                // put with literal keys and string values is not expected to throw, so this is
                // rethrown unchecked.
                throw new RuntimeException("impossible", e);
            }
        }
        return connection.buildArrayBody(data);
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof HandshakeResultEvent) {
            // 握手成功后，随机延迟同步一次推送
            HandshakeResultEvent resultEvent = (HandshakeResultEvent) event;
            if (resultEvent.success) {
                synchronized (this) {
                    // Cancelling first means repeated handshakes leave at most one pending sync.
                    CoreUtils.cancelFuture(syncTask);
                    // The delay in seconds comes from CoreUtils.randomInt(1, 20), which spreads
                    // sync requests across clients.
                    syncTask = ConnectionManager.getExecutor()
                            .schedule(this::sendSyncPush, CoreUtils.randomInt(1, 20), TimeUnit.SECONDS);
                }
            }
        }
    }

    private void sendSyncPush() {
        // Only the command is set, with no body, so the request asks the server to resend pending
        // pushes.
        final Message2 msg = connection.newMessage(HandshakeConfig.PUSH_MSG_4);
        connection.writeMessage(msg, new InkeConnection.Callback2() {
            @Override
            public void onFailure(int code, @Nullable Throwable cause) {
                LogHelper.error("Push", "syncPush send fail, code: " + code, cause);
            }

            @Override
            public void onSuccess() {
                LogHelper.debug("Push", "syncPush send success");
            }
        });
    }

    @Override
    public void onDisconnect() {
        synchronized (this) {
            // Stops a sync scheduled by an earlier handshake from running after the connection
            // drops.
            CoreUtils.cancelFuture(syncTask);
        }
    }

}
