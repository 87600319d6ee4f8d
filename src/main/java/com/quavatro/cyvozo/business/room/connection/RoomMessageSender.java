/*
 * Static helpers that build room commands as JSON and hand them to
 * RoomConnectionManager.sendMessage, which drops them when no room is entered. Each payload
 * carries a b object built from an event code such as c.ch or c.g, plus fields specific to the
 * command. enterRoom registers an observer that forwards dispatcher messages to RoomManager before
 * joining; leaveRoom removes that observer and clears all the others before leaving. JSON errors
 * are printed, and the partly built payload is still sent.
 */
package com.quavatro.cyvozo.business.room.connection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.cyvozo.gift.giftwall.delegate.model.req.ClubSendGiftParams;
import com.cyvozo.gift.giftwall.delegate.model.req.ClubSendGiftUserParams;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;
import com.cyvozo.gift.giftwall.delegate.model.req.SendGiftRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.conn.ConnCommand;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class RoomMessageSender {


    /**
     * RoomManager observes the socket stack's hub (business.room.message); this hands it the
     * messages of this connection as well.
     */
    private static final RoomMessageObserver ROOM_MANAGER_OBSERVER = new RoomMessageObserver() {
        @Override
        public void onMessage(String event, JSONObject data) {
            RoomManager.ins().onMessage(event, data);
        }
    };

    /**
     * 进入房间
     *
     * @param liveId 房间号
     */
    public static void enterRoom(String liveId, int slot, String from, int uid) {
        // Added before entering, so messages that arrive during join reach RoomManager; Observable
        // ignores a second add of the same observer, so repeated entries register it once.
        RoomMessageDispatcher.getInstance().addListener(ROOM_MANAGER_OBSERVER);
        RoomConnectionManager.enterRoom(liveId, from, slot, uid);
    }

    /**
     * 离开房间
     */
    public static void leaveRoom() {
        RoomMessageDispatcher.getInstance().removeListener(ROOM_MANAGER_OBSERVER);
        // clearObservers removes every listener on the dispatcher, so observers added elsewhere
        // are dropped as well.
        RoomMessageDispatcher.getInstance().clearObservers();
        RoomConnectionManager.leaveRoom();
    }

    public static void sendSetRoomPassword(int uid, String liveid, String pwd) {
        JSONObject data = new JSONObject();
        try {
            data.put("b", UserViewHelper.buildEventJson("", "c.setRoomPwd"));
            data.put("userid", uid);
            data.put("liveid", liveid);
            data.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent under the ROOM_ADMIN command, with the uid and live id taken from the arguments
        // rather than from the current room.
        RoomConnectionManager.sendMessage(ConnCommand.ROOM_ADMIN, data);
    }

    public static void sendChat(String chat, int roomUserId, PrivilegeModel privilege_infoStr) {
        JSONObject data = new JSONObject();
        try {
            data.put("b", UserViewHelper.buildEventJson("", "c.ch"));
            // Public chat addressed to roomUserId under the key to.
            data.put("tp", "pub");
            data.put("c", chat);
            data.put("to", roomUserId);
            // privilege_info is added only when the model serializes to a non-empty string; a
            // parse failure leaves it out, but the message is still sent.
            if (privilege_infoStr != null) {
                String s = toJson(privilege_infoStr);
                if (!StringUtils.isEmpty(s)) {
                    data.put("privilege_info", new JSONObject(s));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.sendMessage(ConnCommand.CHAT, data);
    }

    private static Gson gson;

    /**
     * Creates one shared Gson on first use; a null model is replaced by a default PrivilegeModel,
     * and any serialization exception yields an empty string, which callers treat as no privilege
     * info.
     */
    private static String toJson(PrivilegeModel privilegeModel) {
        String data = "";
        if (privilegeModel == null) {
            privilegeModel = new PrivilegeModel();
        }
        if (gson == null) {
            gson = new Gson();
        }
        try {
            data = gson.toJson(privilegeModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static void sendKick(int kickUid, String liveid, int userid) {
        JSONArray array = new JSONArray();
        // The single kicked uid is wrapped in a one-element array under ids.
        array.put(kickUid);
        JSONObject data = new JSONObject();
        try {
            data.put("b", UserViewHelper.buildEventJson("", "c.lku"));
            data.put("ids", array);
            data.put("liveid", liveid);
            data.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.sendMessage(ConnCommand.KICK, data);
    }

    private static String getSenderNick() {
        UserModel user = UserManager.getInstance().getCurrentUser();
        return user != null ? user.nick : "";
    }

    public static void sendShare(String plamFrom, String shareType) {
        JSONObject data = new JSONObject();
        try {
            data.put("b", UserViewHelper.buildEventJson("", "c.sl"));
            data.put("type", shareType);
            // The text is the sender's nick, empty when there is no current user, followed by the
            // localized shared-live string.
            data.put("c", getSenderNick() + AppContexts.getString(R.string.live_shared_live));
            data.put("pf", plamFrom);
            data.put("action_share", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.sendMessage(ConnCommand.SHARE, data);
    }

    public static void sendFollow(int userid) {
        JSONObject data = new JSONObject();
        try {
            data.put("b", UserViewHelper.buildEventJson("", "c.cf"));
            data.put("to", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.sendMessage(ConnCommand.FOLLOW, data);
    }

    public static void sendUnfollow(int userid) {
        JSONObject data = new JSONObject();
        try {
            data.put("b", UserViewHelper.buildEventJson("", "c.dcf"));
            data.put("to", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.sendMessage(ConnCommand.ROOM_ADMIN, data);
    }

    public static void sendContinueGift(@Nullable ReqContinueGiftEndParam giftRequest) {
        JSONObject data = new JSONObject();
        try {
            data.put("b", UserViewHelper.buildEventJson("", "c.gc"));
            // Three exclusive cases pick the receivers: club receivers when rcv_info is non-empty,
            // otherwise link params, otherwise a non-zero top-level buz_id. link_num is sent one
            // higher than stored, so 2 is sent as 3.
            if (giftRequest.clubSendGiftParams != null
                    && !CollectionUtils.isEmpty(giftRequest.clubSendGiftParams.rcv_info)) {

                data.put("rcv_info", buildClubRcvInfo(giftRequest.clubSendGiftParams));
                data.put("sg_type", giftRequest.clubSendGiftParams.sg_type);
            } else if (giftRequest.params != null) {
                if (!giftRequest.params.isHost) {
                    data.put("link_id", giftRequest.params.link_id);
                    data.put("link_num", giftRequest.params.link_num + 1);
                    data.put("rcv", giftRequest.params.rcv);
                }

                // A type of 0 sets buz_id to 1200 whether or not the sender is the host.
                if (giftRequest.params.type == 0) {
                    data.put("buz_id", 1200);
                }
            } else {
                if (giftRequest.buz_id != 0) {
                    data.put("buz_id", giftRequest.buz_id);
                }
            }
            // gift_id and combo_code are written in all three cases.
            data.put("gift_id", giftRequest.gift_id);
            data.put("combo_code", giftRequest.combo_code);
            if (giftRequest.privilege_info != null) {
                String str = toJson(giftRequest.privilege_info);
                if (!StringUtils.isEmpty(str)) {
                    data.put("privilege_info", new JSONObject(str));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.sendMessage(ConnCommand.GIFT_CONTINUE, data);
    }

    /**
     * 赠送礼物
     */
    public static void sendGift(@Nullable SendGiftRequest giftRequest) {
        // A non-zero buzId is passed through; in every other case 0 is used.
        if (giftRequest != null && giftRequest.buzId != 0) {
            sendGiftWithBuzId(giftRequest, giftRequest.buzId);
        } else {
            sendGiftWithBuzId(giftRequest, 0);
        }
    }

    /**
     * 赠送礼物
     */
    public static void sendGiftWithBuzId(@Nullable SendGiftRequest requestModel, int buzId) {
        JSONObject data = new JSONObject();
        try {
            data.put("b", UserViewHelper.buildEventJson("", "c.g"));
            data.put("id", requestModel.giftId);
            data.put("repeat", requestModel.repeat);
            data.put("bundle", requestModel.bundle);

            // The stored switch defaults to 2 when unset and is sent as read, then written back
            // with 0 stored as 2; a stored 0 is therefore sent as 0 once, and the next read gives
            // 2.
            int alertSwitch = LocalStorage.getInstance().getInt2("GIFT_CONSUME_ALERT_SWITCH", 2);
            if (alertSwitch == 0) {
                alertSwitch = 0;
            }
            data.put("alert_switch", alertSwitch);
            // 存储时 0 改为 2
            LocalStorage.getInstance().putInt("GIFT_CONSUME_ALERT_SWITCH", alertSwitch == 0 ? 2 : alertSwitch);

            JSONArray array = new JSONArray();
            HeartColor heartColor = RoomManager.ins().heartColor;

            // Without a room heart color, a fixed R, G, B triple is sent instead.
            if (heartColor != null) {
                array.put(heartColor.R);
                array.put(heartColor.G);
                array.put(heartColor.B);
            } else {
                array.put(109);
                array.put(198);
                array.put(232);
            }
            data.put("cl", array);
            data.put("seq", requestModel.seq);
            data.put("gt", requestModel.giftType);
            data.put("combo_code", requestModel.comboCode);
            // buz_id may be overwritten below: to 1200 when the link params have type 0, then to
            // 1700 when the request's own buzId is 1700; with both conditions true, 1700 is what
            // is sent.
            data.put("buz_id", buzId);
            data.put("bz_type", requestModel.bzType); // 礼物的bz_type值

            if (requestModel.clubSendGiftParams != null
                    && !CollectionUtils.isEmpty(requestModel.clubSendGiftParams.rcv_info)) {
                data.put("rcv_info", buildClubRcvInfo(requestModel.clubSendGiftParams));
                data.put("sg_type", requestModel.clubSendGiftParams.sg_type);
            } else if (requestModel.giftParams != null) {
                if (!requestModel.giftParams.isHost) {
                    // For a non-host link gift, link_id and the incremented link_num are nested
                    // under params, unlike sendContinueGift, which puts them at the top level.
                    JSONObject params = new JSONObject();
                    params.put("link_id", requestModel.giftParams.link_id);
                    params.put("link_num", requestModel.giftParams.link_num + 1);
                    data.put("params", params);
                    data.put("rcv", requestModel.giftParams.rcv);
                }
                if (requestModel.giftParams.type == 0) {
                    data.put("buz_id", 1200);
                }
            }
            if (requestModel.privilegeInfo != null) {
                String s = toJson(requestModel.privilegeInfo);
                if (!StringUtils.isEmpty(s)) {
                    data.put("privilege_info", new JSONObject(s));
                }
            }
            if (requestModel.buzId == 1700) {
                data.put("buz_id", 1700);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.sendMessage(ConnCommand.GIFT, data);
    }

    @NonNull
    private static JSONArray buildClubRcvInfo(@NonNull ClubSendGiftParams clubSendGiftParams)
            throws JSONException {
        JSONArray array = new JSONArray();
        // Null entries are skipped, so the array can be shorter than rcv_info; each kept entry
        // becomes an object with uid and pos.
        int sz = clubSendGiftParams.rcv_info.size();
        for (int i = 0; i < sz; i++) {
            ClubSendGiftUserParams param = clubSendGiftParams.rcv_info.get(i);
            if (param != null) {
                JSONObject obj = new JSONObject();
                obj.put("uid", param.uid);
                obj.put("pos", param.pos);
                array.put(obj);
            }
        }
        return array;
    }

    public static void sendGiftBatch(int giftId, int totalSeq) {
        // Sends totalSeq separate c.fg messages, each with repeat and bundle set to 1, and each
        // with totalSeq as its seq; for example, totalSeq 3 sends three messages, all with seq 3,
        // and a value of 0 or less sends nothing.
        for (int i = 1; i <= totalSeq; i++) {
            JSONObject data = new JSONObject();
            try {
                data.put("b", UserViewHelper.buildEventJson("", "c.fg"));
                data.put("id", giftId);
                data.put("repeat", 1);
                data.put("bundle", 1);
                // The alert switch is read and written back on every iteration, by the same rule
                // as sendGiftWithBuzId.
                int alertSwitch = LocalStorage.getInstance().getInt2("GIFT_CONSUME_ALERT_SWITCH", 2);
                if (alertSwitch == 0) {
                    alertSwitch = 0;
                }
                data.put("alert_switch", alertSwitch);
                LocalStorage.getInstance().putInt("GIFT_CONSUME_ALERT_SWITCH", alertSwitch == 0 ? 2 : alertSwitch);
                JSONArray array = new JSONArray();
                HeartColor heartColor = RoomManager.ins().heartColor;
                if (heartColor != null) {
                    array.put(heartColor.R);
                    array.put(heartColor.G);
                    array.put(heartColor.B);
                } else {
                    array.put(109);
                    array.put(198);
                    array.put(232);
                }
                data.put("cl", array);
                data.put("seq", totalSeq);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each message passes through the in-room check on its own, so leaving partway through
            // the loop drops the remaining messages.
            RoomConnectionManager.sendMessage(ConnCommand.GIFT_BATCH, data);
        }
    }

    /**
     * 同 sendShare
     */
    public static void shareLive(String plamFrom, String share_type) {
        sendShare(plamFrom, share_type);
    }
}
