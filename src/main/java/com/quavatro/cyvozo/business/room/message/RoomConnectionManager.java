/*
 * Keeps the user's connection state for one room. enter builds a manager, sends the join message,
 * starts the broadcast subscription and records the manager as the static current room; leave
 * tears that down and sends the leave message. Commands sent through send or sendWithCallback are
 * tagged with the room's id, from and slot and carry its liveid, but only while the current room
 * is entered. Otherwise send falls back to the other room connection stack when that stack is in a
 * room. RoomReconnectHelper reads the current room and its entered flag to resend the join.
 */
package com.quavatro.cyvozo.business.room.message;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.socketio.connection.SocketCmd;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.ConnectionCancelHelper;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.SendResult;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 房间内的连接维护者
 */
public class RoomConnectionManager {

    /**
     * 当前所在房间
     */
    private static RoomConnectionManager currentRoom = null;

    /**
     * 房间 ID
     */
    public final String liveId;

    /**
     * 进房来源
     */
    public final String from;

    /**
     * 房间槽位
     */
    public final int slot;

    /**
     * 是否发布状态进入房间
     */
    public final boolean pubLive;

    /**
     * 是否已经进房
     */
    volatile boolean entered = false;


    private RoomConnectionManager(String liveId, String from, int slot, boolean pubLive) {
        this.liveId = liveId;
        this.from = from;
        this.slot = slot;
        this.pubLive = pubLive;
    }

    /**
     * Tags look like liveId#from#slot$extend, e.g. live 123 from home in slot 0 gives
     * 123#home#0$ENTER_ROOM. All parts are final, so the same manager always rebuilds the
     * identical enter tag that cancelPendingEnter relies on.
     */
    private String buildRoomTag(String extend) {
        return liveId + "#" + from + "#" + slot + "$" + extend;
    }

    private String enterRoomTag() {
        return buildRoomTag("ENTER_ROOM");
    }

    /**
     * Writes into and returns the same object that was passed in, so the caller's JSON gains the
     * liveid key.
     */
    private JSONObject attachLiveId(JSONObject jsonObject) {
        try {
            jsonObject.put("liveid", liveId);
        } catch (JSONException e) {
            /* ignore */
        }
        return jsonObject;
    }

    static RoomConnectionManager getCurrentRoom() {
        return currentRoom;
    }

    //// - 进房

    /**
     * 进房，房间管理器会维护之后所有关于该房间的消息
     *
     * @param liveId 房间 ID
     * @param from   来源
     * @param slot   槽位
     * @param pub    是否发布状态进房
     * @return 执行进房的房间管理器
     */
    public static RoomConnectionManager enter(String liveId, String from, int slot, boolean pub) {
        RoomReconnectHelper.init();// 每次进房都重新注册连接监听
        RoomMessageHub.getInstance().subscribeRoom(liveId);
        RoomConnectionManager manager = new RoomConnectionManager(liveId, from, slot, pub);
        manager.onEnterRoom();
        currentRoom = manager;
        return manager;
    }


    /**
     * Also called by RoomReconnectHelper after a reconnect login. A repeat marks the room entered
     * again, resends the join and subscribes to broadcasts for the same room again.
     */
    void onEnterRoom() {
        entered = true;
        sendEnterRoomMessage();
        // 开始房间消息订阅
        BroadcastManager.subscribe(liveId, slot);
    }

    void sendEnterRoomMessage() {
        JSONObject json = buildEnterMessage(pubLive);
        // The send result is ignored. A join rejected with err -1 is resent by
        // RoomReconnectHelper's response subscription instead.
        UserConnectionManager.sendMessage(enterRoomTag(), SocketCmd.subscribeCmd, attachLiveId(json), true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // who care?
                });
    }

    @NonNull
    private JSONObject buildEnterMessage(boolean pubLive) {
        JSONObject json = new JSONObject();
        try {
            // Publishers join with the c.sjr event and viewers with c.jr; leaving uses the
            // matching c.slr and c.lr.
            if (pubLive) {
                json.put("b", CommonUtils.buildEventJson("", "c.sjr"));
            } else {
                json.put("b", CommonUtils.buildEventJson("", "c.jr"));
            }
            json.put("rid", liveId);
            json.put("liveid", liveId);
            json.put("from", from);
            json.put("logid", ServiceInfoManager.getInstance().getServiceInfoJson());
            json.put("city", GeoLocation.getInstance().city);
            json.put("location", GeoLocation.getInstance().country);

            // Only non-creators entering from FUJINABCD or FUJINABCD_game send coordinates, and
            // only non-creators from datingHall send join_from. Any other source sends just the
            // common fields.
            if (!RoomManager.isCreator() && "FUJINABCD".equals(from) ) {
                String log = GeoLocation.getInstance().longitude;
                String lat = GeoLocation.getInstance().latitude;
                json.put("longitude", log);
                json.put("latitude", lat);
            }
            if (!RoomManager.isCreator() && "FUJINABCD_game".equals(from) ) {
                String log = GeoLocation.getInstance().longitude;
                String lat = GeoLocation.getInstance().latitude;
                json.put("longitude", log);
                json.put("latitude", lat);
            }
            if (!RoomManager.isCreator() && "datingHall".equals(from) ) {
                json.put("join_from", from);
            }
        } catch (JSONException e) {
            /* ignore */
        }
        return json;
    }

    //// - 离开

    /**
     * 离开当前房间
     *
     * @param pubLive 是否以发布状态退出房间
     */
    public static void leave(boolean pubLive) {
        // Without a current room this does nothing. After leaving, the manager stays as
        // currentRoom but with entered false, so sendWithCallback then reports not in room.
        if (currentRoom != null) {
            currentRoom.doLeave(pubLive);
        }
    }

    private void doLeave(boolean pub) {
        // entered is cleared first so reconnect and error handlers stop resending the join. The
        // pending join is cancelled by its tag before the leave goes out, so a queued join cannot
        // follow the leave.
        entered = false;
        BroadcastManager.unsubscribe();
        cancelPendingEnter();
        sendLeaveMessage(pub);
    }

    private void sendLeaveMessage(boolean pubLive) {
        JSONObject leaveMessageJson = buildLeaveMessage(pubLive);
        UserConnectionManager.sendRequest(buildRoomTag("leave_room"), SocketCmd.unsubscribeCmd, attachLiveId(leaveMessageJson))
                .subscribe(result -> Logger.infoRecord(true, "leave_room", result.response));
    }

    private void cancelPendingEnter() {
        ConnectionCancelHelper.cancelByTag(enterRoomTag());
    }

    @NonNull
    private JSONObject buildLeaveMessage(boolean pubLive) {
        JSONObject json = new JSONObject();
        try {
            if (pubLive) {
                json.put("b", CommonUtils.buildEventJson("", "c.slr"));
            } else {
                json.put("b", CommonUtils.buildEventJson("", "c.lr"));
            }
        } catch (JSONException e) {
            /* ignore */
        }
        return json;
    }

    //// - 房间消息转发

    /**
     * 房间内发送消息
     *
     * @param cmd 命令
     * @param msg 要发送的消息
     */
    public static void send(UInt16 cmd, JSONObject msg) {
        // Without a room of its own, the room that room.connection entered (the audio rooms) takes it.
        RoomConnectionManager currentRoom = getCurrentRoom();
        if ((currentRoom == null || !currentRoom.entered)
                && com.quavatro.cyvozo.business.room.connection.RoomConnectionManager.isInRoom()) {
            // a gift goes under that stack's own gift commands (its 0x10 is another command)
            com.quavatro.cyvozo.business.room.connection.RoomConnectionManager.sendMessage(
                    cmd == SocketCmd.GIFT ? com.quavatro.cyvozo.conn.ConnCommand.GIFT
                            : cmd == SocketCmd.CONTINUE_GIFT ? com.quavatro.cyvozo.conn.ConnCommand.GIFT_CONTINUE
                            : com.wellara.conn.core.uint.UInt16.of(cmd.value()), msg);
            return;
        }
        // Reached when this stack's room is entered, or when neither stack is in a room. In the
        // second case sendWithCallback returns the failure result and nothing is sent.
        sendWithCallback(cmd, msg).subscribe(new DefaultSubscriber("ua 消息处理"));
    }

    public static Observable<SendResult> sendWithCallback(UInt16 cmd, JSONObject msg) {
        RoomConnectionManager currentRoom = getCurrentRoom();
        if (currentRoom != null && currentRoom.entered) {
            // The request tag carries the command value, e.g. 123#home#0$CMD->16, and the message
            // gains the room's liveid.
            return UserConnectionManager.sendRequest(currentRoom.buildRoomTag("CMD->" + cmd.value()), cmd, currentRoom.attachLiveId(msg));
        } else {
            Logger.infoRecord(true, "RoomConnectionManager.sendWithCallback() not in room, send fail. cmd: %s", cmd);
            // No request is made; callers get a single SendResult with code 5 at once.
            SendResult r = new SendResult("", 5, null);
            return Observable.just(r);
        }
    }
}
