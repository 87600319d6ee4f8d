/*
 * Builds and sends the client's outgoing room socket commands, and registers or removes the
 * message hub's observers around entering and leaving a room. Each socket method creates a
 * JSONObject whose "b" entry comes from CommonUtils.buildEventJson with an event code such as
 * "c.ch", adds command-specific fields, and passes it with a SocketCmd to
 * RoomConnectionManager.send. A JSONException while building only prints the stack trace, and the
 * partly built object is still sent. The gift senders read and rewrite a shared preference and the
 * room's heart color, while sendLike throttles through timing state kept on RoomManager.
 * requestShareAddr is the one HTTP call, returning an Rx Observable.
 */
package com.quavatro.cyvozo.business.room.message;

import android.support.annotation.Nullable;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.cyvozo.gift.bizcontrol.VasSonicResourceManager;
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.audio.link.AudioLinkMessageDispatcher;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.socketio.connection.SocketCmd;
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;
import com.quavatro.cyvozo.business.shortvideo.config.ReqShareAddrParam;
import com.quavatro.cyvozo.business.shortvideo.entity.ShareResultModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

@Deprecated
public class RoomSocketSender {

    /**
     * Created lazily on the first privilegeToJson call and reused for every later one.
     */
    private static Gson gson = null;

    /**
     * RoomManager is registered with the hub before RoomConnectionManager.enter, so it is already
     * an observer when the connection starts.
     */
    public static void enterRoom(String roomId, String city, int slot, String from, boolean pubLive) {
        RoomMessageHub.getInstance().registerObserver(RoomManager.ins());

        RoomConnectionManager.enter(roomId, from, slot, pubLive);
    }

    /**
     * Same as enterRoom, but AudioLinkMessageDispatcher is also registered, so audio-link events
     * reach it through the same hub.
     */
    public static void enterRoomWithAudio(String roomId, String city, int slot, String from, boolean pubLive) {
        RoomMessageHub.getInstance().registerObserver(RoomManager.ins());
        RoomMessageHub.getInstance().registerObserver(AudioLinkMessageDispatcher.getInstance());

        RoomConnectionManager.enter(roomId, from, slot, pubLive);
    }

    /**
     * clearObservers removes every remaining observer from the shared hub, including ones
     * registered outside this class, before the connection is left.
     */
    public static void leaveRoom(String roomId, boolean pubLive) {
        RoomMessageHub.getInstance().unregisterObserver(RoomManager.ins());
        RoomMessageHub.getInstance().clearObservers();

        RoomConnectionManager.leave(pubLive);
    }

    /**
     * Audio variant of leaveRoom; the final clearObservers still removes every observer on the
     * hub, not only the two named here.
     */
    public static void leaveRoomWithAudio(String roomId, boolean pubLive) {
        RoomMessageHub.getInstance().unregisterObserver(RoomManager.ins());
        RoomMessageHub.getInstance().unregisterObserver(AudioLinkMessageDispatcher.getInstance());
        RoomMessageHub.getInstance().clearObservers();

        RoomConnectionManager.leave(pubLive);
    }

    public static void sendHeartbeat() {
        JSONObject jObject = new JSONObject();
        try {
            // A heartbeat carries only the "b" event object with code "c.fl" and no other fields.
            jObject.put("b", CommonUtils.buildEventJson("", "c.fl"));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.HEARTBEAT, jObject);
    }

    /**
     * The message is public ("tp" "pub") and addressed by "to". A privilege is attached as a
     * nested "privilege_info" object only when Gson produces non-empty JSON for it.
     */
    public static void sendChat(String chat, int toUserId, PrivilegeModel privilege) {

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("b", CommonUtils.buildEventJson("", "c.ch"));
            jObject.put("tp", "pub");
            jObject.put("c", chat);
            jObject.put("to", toUserId);
            if (privilege != null) {
                // The Gson string is reparsed into a JSONObject so it nests as an object rather
                // than as a quoted string; if reparsing throws, the catch below leaves
                // privilege_info out.
                String infoStr = privilegeToJson(privilege);
                if (!StringUtils.isEmpty((CharSequence) infoStr)) {
                    jObject.put("privilege_info", new JSONObject(infoStr));
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.CHAT, jObject);
    }

    /**
     * A null privilege becomes a default PrivilegeModel, and any serialization exception yields an
     * empty string, which callers treat as nothing to attach.
     */
    private static String privilegeToJson(PrivilegeModel privilege) {
        String result = "";
        if (privilege == null) {
            privilege = new PrivilegeModel();
        }
        if (gson == null) {
            gson = new Gson();
        }
        try {
            result = gson.toJson(privilege);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return result;
    }

    /**
     * Same shape as sendChat without privilege data, plus a fixed buz_id of 0, sent with the
     * BROADCAST command.
     */
    public static void sendBroadcast(String chat, int toUserId) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("b", CommonUtils.buildEventJson("", "c.br"));
            jObject.put("tp", "pub");
            jObject.put("c", chat);
            jObject.put("to", toUserId);
            jObject.put("buz_id", 0);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.BROADCAST, jObject);
    }

    /**
     * The fixed "type" 1 is sent with the user id, and liveid and tid are passed through
     * unchanged.
     */
    public static void sendUserRoomState(int uid, String liveid, String tid) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("b", CommonUtils.buildEventJson("", "c.rp"));
            jObject.put("type", 1);
            jObject.put("uid", uid);
            jObject.put("liveid", liveid);
            jObject.put("tid", tid);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        RoomConnectionManager.send(SocketCmd.USER_ROOM_STATE, jObject);
    }

    /**
     * The single uid is wrapped in a one-element JSON array under "ids", e.g. kickUid 42 is sent
     * as [42].
     */
    public static void kickUser(int kickUid, String liveid, int userid) {
        JSONArray kick_list = new JSONArray();
        kick_list.put(kickUid);

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("b", CommonUtils.buildEventJson("", "c.lku"));
            jObject.put("ids", kick_list);
            jObject.put("liveid", liveid);
            jObject.put("userid", userid);

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.KICK_USER, jObject);
    }

    /**
     * Unlike kickUser, "ids" here is the caller's string as given rather than a JSON array, so the
     * caller decides its format.
     */
    public static void removeUsers(String reduceUsers, String liveid, String uid) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("b", CommonUtils.buildEventJson("", "c.dr"));
            jObject.put("ids", reduceUsers);
            jObject.put("liveid", liveid);
            jObject.put("uid", uid);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        RoomConnectionManager.send(SocketCmd.REMOVE_USERS, jObject);
    }

    /**
     * Only the event code and the caller's "ids" string are sent; no live id or sender id is
     * added.
     */
    public static void inviteUsers(String invitationUsers) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("b", CommonUtils.buildEventJson("", "c.nr"));
            jObject.put("ids", invitationUsers);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        RoomConnectionManager.send(SocketCmd.INVITE_USERS, jObject);
    }

    /**
     * The "c" text is the current nickname, or an empty string when no user is loaded, followed by
     * the localized shared-live string; "action_share" is always true.
     */
    public static void shareLive(String plamFrom) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("b", CommonUtils.buildEventJson("", "c.sl"));
            jObject.put("c", getCurrentNick() + ResourceUtils.getString(R.string.live_shared_live));
            jObject.put("pf", plamFrom);
            jObject.put("action_share", true);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        RoomConnectionManager.send(SocketCmd.SHARE_LIVE, jObject);
    }

    /**
     * Empty string when UserManager has no user.
     */
    private static String getCurrentNick() {
        UserModel self = UserManager.getInstance().getUser();
        return (self != null) ? self.nick : "";
    }

    /**
     * Same payload as shareLive plus a "type" field carrying shareType, sent with the same
     * SHARE_LIVE command.
     */
    public static void shareLiveWithType(String plamFrom, String shareType) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("b", CommonUtils.buildEventJson("", "c.sl"));
            jObject.put("type", shareType);
            jObject.put("c", getCurrentNick() + ResourceUtils.getString(R.string.live_shared_live));
            jObject.put("pf", plamFrom);
            jObject.put("action_share", true);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        RoomConnectionManager.send(SocketCmd.SHARE_LIVE, jObject);
    }

    /**
     * Sends only when no like has been sent yet (lastLikeTime -1) or more than likeFreq seconds
     * have passed since the last one. With likeFreq 2 and a last like at 10000 ms, a call at 11500
     * ms is dropped, and one at 12001 ms is sent. A null heartColor returns before the timer is
     * touched.
     */
    public static void sendLike(HeartColor heartColor, boolean firstLike, int id) {
        if (heartColor == null) {
            return;
        }
        if (-1 == RoomManager.ins().lastLikeTime || System.currentTimeMillis() - RoomManager.ins().lastLikeTime > RoomManager.ins().likeFreq * 1000) {
            // The time is recorded before the payload is built, so the next like is measured from
            // this call.
            RoomManager.ins().lastLikeTime = System.currentTimeMillis();

            JSONObject jObject = new JSONObject();
            try {
                jObject.put("b", CommonUtils.buildEventJson("", "c.lk"));
                JSONArray cl = new JSONArray();
                cl.put(heartColor.R);
                cl.put(heartColor.G);
                cl.put(heartColor.B);
                jObject.put("cl", cl);
                jObject.put("id", id);
                jObject.put("sys", firstLike ? 1 : 0);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            RoomConnectionManager.send(SocketCmd.LIKE, jObject);
        }
    }

    public static void sendFollow(int userId) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("b", CommonUtils.buildEventJson("", "c.cf"));
            jObject.put("to", userId);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.FOLLOW, jObject);
    }

    /**
     * Mirror of sendFollow with event code "c.dcf" and the UNFOLLOW command.
     */
    public static void sendUnfollow(int userId) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("b", CommonUtils.buildEventJson("", "c.dcf"));
            jObject.put("to", userId);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.UNFOLLOW, jObject);
    }

    /**
     * Ends a gift combo. With param.params set, non-host senders add link fields with link_num
     * sent one higher than stored, e.g. 2 goes out as 3, and a params type of 0 sets buz_id 1200
     * whatever isHost is. Without params, a non-zero param.buz_id is copied instead.
     */
    public static void sendContinueGift(@Nullable ReqContinueGiftEndParam param) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("b", CommonUtils.buildEventJson("", "c.gc"));
            if (param.params != null) {
                if (!param.params.isHost) {
                    jObject.put("link_id", param.params.link_id);
                    jObject.put("link_num", param.params.link_num + 1);
                    jObject.put("rcv", param.params.rcv);
                }

                if (param.params.type == 0) {
                    jObject.put("buz_id", 1200);
                }
            } else {
                // A buz_id of 0 is left out entirely, so the server sees no key rather than 0.
                if (param.buz_id != 0) {
                    jObject.put("buz_id", param.buz_id);
                }
            }
            jObject.put("gift_id", param.gift_id);   // 礼物id
            jObject.put("combo_code", param.combo_code);    // 当前连击序列号
            if (param.privilege_info != null) {
                String infoStr = privilegeToJson(param.privilege_info);
                if (!StringUtils.isEmpty((CharSequence) infoStr)) {
                    jObject.put("privilege_info", new JSONObject(infoStr));
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.CONTINUE_GIFT, jObject);
    }

    /**
     * A non-zero sendFlag becomes the buz_id, otherwise 0 is used; e.g. sendFlag 1700 gives buzId
     * 1700, which sendGiftWithBuzId also writes again at its end.
     */
    public static void sendGift(@Nullable GiftSendParam param) {
        if (param != null && param.sendFlag != 0) {
            sendGiftWithBuzId(param, param.sendFlag);
        } else {
            sendGiftWithBuzId(param, 0);
        }
    }

    /**
     * buz_id is written from buzId first. A link type of 0 then replaces it with 1200, and
     * param.sendFlag 1700 replaces either at the end. Moving these steps changes which value wins.
     */
    public static void sendGiftWithBuzId(@Nullable GiftSendParam param, int buzId) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("b", CommonUtils.buildEventJson("", "c.g"));
            //礼物id
            jObject.put("id", param.giftId);
            jObject.put("repeat", param.repeatCount);
            //捆绑发送的礼物个数
            jObject.put("bundle", param.bundleId);

            // the stored value is sent as read, but a stored 0 is persisted as 2
            int oldSwitch = PreferenceManager.getInstance().getInt("GIFT_CONSUME_ALERT_SWITCH", 2);
            jObject.put("alert_switch", oldSwitch);
            PreferenceManager.getInstance().putInt("GIFT_CONSUME_ALERT_SWITCH", (oldSwitch == 0) ? 2 : oldSwitch);

            JSONArray cl = new JSONArray();
            // Uses the room's current heart color, or a fixed RGB fallback when RoomManager has
            // none, so "cl" always holds three entries.
            HeartColor heartColor = RoomManager.ins().heartColor;
            if (heartColor != null) {
                cl.put(heartColor.R);
                cl.put(heartColor.G);
                cl.put(heartColor.B);
            } else {
                cl.put(109);
                cl.put(198);
                cl.put(232);
            }

            jObject.put("cl", cl);
            jObject.put("seq", param.sequence);       // 序列号，连击序列号
            jObject.put("gt", param.giftType);
            jObject.put("combo_code", param.comboCode);   // 当前连击序列号
            jObject.put("buz_id", buzId);
            jObject.put("bz_type", param.bizType);

            // Non-host senders nest link_id and link_num under "params" and add "rcv" at the top
            // level; link_num goes out incremented, so a stored 0 is sent as 1.
            if (param.extraParams != null) {
                if (!param.extraParams.isHost) {
                    JSONObject params = new JSONObject();
                    params.put("link_id", param.extraParams.link_id);
                    params.put("link_num", param.extraParams.link_num + 1);
                    jObject.put("params", params);

                    jObject.put("rcv", param.extraParams.rcv);
                }
                if (param.extraParams.type == 0) {
                    jObject.put("buz_id", 1200);
                }
            }

            // Attached the same way as in sendChat, after all gift fields are set.
            if (param.privilegeInfo != null) {
                String infoStr = privilegeToJson(param.privilegeInfo);
                if (!StringUtils.isEmpty((CharSequence) infoStr)) {
                    jObject.put("privilege_info", new JSONObject(infoStr));
                }
            }

            if (param.sendFlag == 1700) {
                jObject.put("buz_id", 1700);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.GIFT, jObject);
    }

    public static void sendGiftBatch(int giftid, int giftcount) {
        // Sends giftcount separate GIFT_BATCH commands of one gift each; a giftcount of 0 or less
        // sends nothing. The alert-switch preference is reread and rewritten on each pass, so if
        // it was stored as 0, only the first command sends 0 and the rest send 2.
        for (int i = 1; i <= giftcount; i++) {
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("b", CommonUtils.buildEventJson("", "c.fg"));
                jObject.put("id", giftid);               // 礼物id
                jObject.put("repeat", 1);
                jObject.put("bundle", 1);

                // the stored value is sent as read, but a stored 0 is persisted as 2
                int oldSwitch = PreferenceManager.getInstance().getInt("GIFT_CONSUME_ALERT_SWITCH", 2);
                jObject.put("alert_switch", oldSwitch);
                PreferenceManager.getInstance().putInt("GIFT_CONSUME_ALERT_SWITCH", (oldSwitch == 0) ? 2 : oldSwitch);

                JSONArray cl = new JSONArray();
                HeartColor heartColor = RoomManager.ins().heartColor;
                if (heartColor != null) {
                    cl.put(heartColor.R);
                    cl.put(heartColor.G);
                    cl.put(heartColor.B);
                } else {
                    cl.put(109);
                    cl.put(198);
                    cl.put(232);
                }
                jObject.put("cl", cl);

                // seq is the batch size in every command, not the pass index, e.g. giftcount 3
                // sends three commands that each carry seq 3.
                jObject.put("seq", giftcount);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

            RoomConnectionManager.send(SocketCmd.GIFT_BATCH, jObject);
        }
    }

    /**
     * The action string is passed through unchanged, and the full payload is logged before it is
     * sent.
     */
    public static void sendLiveChange(String changeType) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("b", CommonUtils.buildEventJson("", "c.lc"));
            jObject.put("action", changeType);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        Logger.infoRecord(true, "liveChange() json" + jObject.toString());
        RoomConnectionManager.send(SocketCmd.LIVE_CHANGE, jObject);
    }

    /**
     * Alias of shareLive with the same behavior; shareLiveByType below forwards to
     * shareLiveWithType in the same way.
     */
    public static void shareLiveDefault(String plam_from) {
        RoomSocketSender.shareLive(plam_from);
    }

    public static void shareLiveByType(String plamFrom, String share_type) {
        RoomSocketSender.shareLiveWithType(plamFrom, share_type);
    }

    /**
     * Fills a ReqShareAddrParam from the live's id, creator and name, so live and live.creator
     * must be non-null. user_name stays unset when no user is loaded, and both names go through
     * CommonUtils.getNickOrDefault with the matching id. The result is HttpRequester's Observable,
     * returned to the caller.
     */
    public static Observable<ObjectResponse<ShareResultModel>> requestShareAddr(String share_addr, int type, String screen_addr, LiveModel live) {

        ReqShareAddrParam param = new ReqShareAddrParam();
        param.share_addr = share_addr;
        param.type = type;
        param.screen_addr = screen_addr;
        param.liveid = live.id;
        param.creator = live.creator.id;
        if (UserManager.getInstance().getUser() != null) {
            param.user_name = CommonUtils.getNickOrDefault(UserManager.getInstance().getUser().nick, UserManager.getInstance().getUid());
        }
        param.creator_name = CommonUtils.getNickOrDefault(live.creator.nick, live.creator.id);
        param.topic = live.name;

        return HttpRequester.request(param, new ObjectResponse<ShareResultModel>(ShareResultModel.class), null, (byte) 0);
    }

    /**
     * Returns without building anything unless VasSonicResourceManager's giftLogEnabled flag is
     * set. resId and action are embedded as the caller's JSON arrays, and the sender id goes out
     * under "send".
     */
    public static void sendGiftAction(int giftId, JSONArray resId, String liveId, int rcv_id, int userId, int type, JSONArray action, int send_id) {
        if (!VasSonicResourceManager.getInstance().giftLogEnabled) {
            return;
        }
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("b", CommonUtils.buildEventJson("", "c.gt"));
            jObject.put("giftid", giftId);
            jObject.put("resid", resId);
            jObject.put("liveid", liveId);
            jObject.put("rcv", rcv_id);
            jObject.put("userid", userId);
            jObject.put("type", type);
            jObject.put("action", action);
            jObject.put("send", send_id);


        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.GIFT_ACTION, jObject);
    }
}
