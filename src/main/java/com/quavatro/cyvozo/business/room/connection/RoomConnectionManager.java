/*
 * Tracks the one room the client is in and drives that room's connection from entry to exit.
 * enterRoom points the message dispatcher at the new live id. It then runs join, which sends an
 * enter message over the command hub unless the club manager already holds that live id, connects
 * the broadcast channel, subscribes with retries and raises the shared in-room flag. Only after
 * join returns is the static current reference replaced. leaveRoom unwinds this on the current
 * instance. sendMessage is the gate for other senders: it drops messages while the flag is false,
 * and otherwise stamps the live id on them and sends them through the instance's MessageSender.
 */
package com.quavatro.cyvozo.business.room.connection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import bolts.Task;

import com.wellara.conn.broadcast.BroadcastConnection;
import com.wellara.conn.broadcast.BroadcastConnectionManager;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.extend.request.MessageCallback;
import com.wellara.conn.extend.request.MessageSender;
import com.wellara.conn.extend.request.Request2;
import com.quavatro.cyvozo.base.utils.preference.EventCenter;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.conn.ConnCommand;
import com.quavatro.cyvozo.conn.ConnectionHub;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;
import com.quavatro.cyvozo.mechanism.helper.Preconditions;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间管理
 */
public class RoomConnectionManager {

    /**
     * Process-wide flag, false until join sets it and cleared again by doLeave; isInRoom reads it,
     * and sendMessage refuses to send while it is false.
     */
    static final EventCenter.FlagValue inRoomFlag = EventCenter.flag("IS_IN_ROOM", false);

    /**
     * 当前处于的房间信息
     */
    private static RoomConnectionManager current = null;

    public final String liveId;
    public final String from;
    public final int fromUid;
    public final int slot;

    /**
     * Per-room request sender used by both doSend and sendLeaveMessage; closeSender cancels
     * everything still pending on it once the leave request gets any outcome.
     */
    private final MessageSender sender = new MessageSender();

    private RoomConnectionManager(String liveId, String from, int slot, int uid) {
        this.liveId = liveId;
        this.from = from;
        this.fromUid = uid;
        this.slot = slot;
    }

    /**
     * 将live id 放入消息
     */
    @NonNull
    private JSONObject attachLiveId(JSONObject json) {
        // Mutates and returns the same object so callers can inline it; a JSONException is
        // swallowed and json is returned without liveid.
        try {
            json.put("liveid", liveId);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * 获取当前房间管理实例
     */
    @Nullable
    static RoomConnectionManager getCurrent() {
        return current;
    }

    /**
     * 是否处于房间内
     */
    public static boolean isInRoom() {
        return inRoomFlag.get();
    }

    /**
     * 进入房间
     */
    public static void enterRoom(String liveId, String from, int slot, int uid) {
        // The dispatcher's room id is switched before joining, so incoming messages are checked
        // against the new live id from the moment the broadcast connection opens.
        RoomMessageDispatcher.getInstance().setRoomId(liveId);
        RoomConnectionManager current = new RoomConnectionManager(liveId, from, slot, uid);
        current.join();
        // Assigned only after join has run, so during join getCurrent still returns the previous
        // instance.
        RoomConnectionManager.current = current;
    }

    /**
     * 发送进入房间消息
     */
    private void join() {
        // When the club manager already reports this same live id, no enter message is sent; the
        // broadcast connect and the sync still follow.
        String clubLiveid = ClubManagerInstance.getInstance().getLiveId();
        if (!liveId.equals(clubLiveid)) {
            sendEnterRoomMessage();
        }
        BroadcastConnectionManager.connect(UInt32.of(UserManager.getInstance().getUid()), liveId, slot);
        // Starts the subscribe attempts at count 0; the in-room flag is raised right away, without
        // waiting for the subscribe result.
        sendSync(0);
        inRoomFlag.set(true);
    }

    // 发送sync消息，失败时延迟200ms重试，最多3次
    private void sendSync(int times) {
        // Attempts 0, 1 and 2 run; a failure on attempt 2 schedules a call with times 3, which
        // does nothing, so at most three subscribes are made.
        if (times < 3) {
            BroadcastConnection conn = BroadcastConnectionManager.getConnection();
            // Requires the broadcast connection opened in join; with no connection the state check
            // fails.
            Preconditions.checkState(conn != null);
            assert conn != null;
            conn.sendSubscribe(new InkeConnection.Callback2() {
                @Override
                public void onFailure(int errorCode, @Nullable Throwable throwable) {
                    // Retries after a 200 ms bolts Task delay, and the next attempt fetches the
                    // broadcast connection again.
                    Task.delay(200L).continueWith(task -> {
                        sendSync(times + 1);
                        return null;
                    });
                }

                @Override
                public void onSuccess() {
                    IKLog.info("[sa sync] 发送sync消息成功 " + times);
                }
            });
        }
    }

    /**
     * 发送进入房间消息
     */
    private void sendEnterRoomMessage() {
        JSONObject msg = buildEnterMessage();
        ConnectionHub.getInstance().send(attachLiveId(msg));
    }

    @NonNull
    private JSONObject buildEnterMessage() {
        // The live id goes in as both rid and liveid, and attachLiveId later writes liveid again
        // with the same value; from_uid is added only for a non-zero uid.
        JSONObject json = new JSONObject();
        try {
            json.put("b", UserViewHelper.buildEventJson("", "c.jr"));
            json.put("rid", this.liveId);
            json.put("liveid", this.liveId);
            json.put("from", this.from);
            IKLog.debug("enter from c.jr: " + this.from);
            if (this.fromUid != 0) {
                json.put("from_uid", this.fromUid);
            }
            json.put("logid", ServiceInfoManager.getInstance().getServiceInfo());
            json.put("check_ver", ChannelConfig.getClientVersion());
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * 离开房间
     */
    public static void leaveRoom() {
        // Does nothing when no room was ever entered.
        if (current != null) {
            current.doLeave();
        }
    }

    /**
     * 关闭房间, 关闭数据请求， 关闭连接
     */
    private void doLeave() {
        // Order: unsubscribe from the broadcast, close the command hub, send the leave request
        // through sender, then clear the flag, so sendMessage still passes while these steps run.
        BroadcastConnectionManager.unsubscribe();
        stopConnection();
        sendLeaveMessage();
        inRoomFlag.set(false);
    }

    //发送离开房间消息
    private void sendLeaveMessage() {
        JSONObject json = buildLeaveMessage();

        IKLog.debug("SendEx", "离开房间消息, cmd: " + ConnCommand.LEAVE_ROOM + ", data: " + json);

        // Either outcome, failure or response, cancels every request still pending on sender,
        // which ends this room's request traffic.
        Request2 msg = Request2.newBuilder(ConnCommand.LEAVE_ROOM, attachLiveId(json)).callback(new
                                                                                                        MessageCallback
                                                                                                                () {
            @Override
            public void onFailure(int i, @Nullable Throwable throwable) {
                IKLog.warn("SendEx c.lr 离开房间消息发送失败, code: " + i + ", cause: " + throwable);
                closeSender();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                IKLog.info("SendEx c.lr 离开房间消息回执: %s", jsonObject);
                closeSender();
            }
        }).build();
        sender.send(msg);
    }

    private void closeSender() {
        sender.cancelAll();
    }

    //关闭指令连接
    private void stopConnection() {
        ConnectionHub.getInstance().close();
    }

    //拼装离开房间消息
    @NonNull
    private JSONObject buildLeaveMessage() {
        JSONObject json = new JSONObject();
        try {
            json.put("b", UserViewHelper.buildEventJson("", "c.lr"));
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Entry point for outgoing room commands: when the flag is false the message is dropped with a
     * log; otherwise it goes to the instance from the last enterRoom.
     */
    public static void sendMessage(UInt16 cmd, JSONObject json) {
        if (!isInRoom()) {
            IKLog.info("RoomConnectionManager.sendWithCallback() not in room, send fail. cmd: %s", cmd);
            return;
        }
        RoomConnectionManager icm = getCurrent();
        icm.doSend(cmd, json);
    }

    private void doSend(UInt16 cmd, JSONObject json) {

        // attachLiveId mutates json, so the logged data already carries liveid, and the builder
        // call below writes the same value again.
        IKLog.debug("SendEx", "doSend, cmd: " + cmd + ", data: " + attachLiveId(json));

        // Outcomes are only logged; callers get no result back.
        Request2 msg = Request2.newBuilder(cmd, attachLiveId(json)).callback(new MessageCallback() {
            @Override
            public void onFailure(int i, @Nullable Throwable throwable) {
                IKLog.warn("SendEx", "send fail, code: " + i + ", cause: " + throwable);
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                IKLog.debug("SendEx", "success, response: " + jsonObject);
            }
        }).build();
        sender.send(msg);
    }
}
