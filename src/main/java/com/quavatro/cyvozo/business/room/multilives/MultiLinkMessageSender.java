/*
 * Builds link-mic control messages as JSON and pushes them over the room socket, plus one HTTP
 * call. Each socket method fills a JSONObject whose "b" entry comes from
 * CommonUtils.buildEventJson with an event code, logs it under the tag MultiLinkMessageObserver,
 * then hands it to RoomConnectionManager.send under SocketCmd.LINK_MESSAGE. A JSONException during
 * building is printed and swallowed, so the message still goes out with whatever keys were put
 * before the failure. The class holds no state: callers pass the live id, slot and version, and
 * some methods read the current user id from UserManager.
 */
package com.quavatro.cyvozo.business.room.multilives;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.message.RoomConnectionManager;
import com.quavatro.cyvozo.business.room.socketio.connection.SocketCmd;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class MultiLinkMessageSender {

    /**
     * Join request (tp "ask", event c.fla) from reqFrom; userName is sent under the "url" key. The
     * sender id comes from the argument here, while sendLinkApplyCancel reads it from UserManager.
     */
    public static void sendLinkApply(String mediaId, String userName, int reqFrom) {
        JSONObject content = new JSONObject();
        try {
            content.put("b", CommonUtils.buildEventJson("", "c.fla"));
            content.put("url", userName);
            content.put("tp", "ask");
            content.put("liveid", mediaId);
            content.put("userid", reqFrom);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Logging comes before sending, so the payload is in the log even if send then throws.
        Logger.infoRecord(true, "MultiLinkMessageObserver", new Object[]{"sendLinkApply::" + content});

        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, content);
    }

    /**
     * Withdraws a request with tp "cancel" under the same event c.fla as sendLinkApply; the id
     * comes from UserManager, so it always cancels for the signed-in user, and adr goes under
     * "url".
     */
    public static void sendLinkApplyCancel(String mediaId, String adr) {
        int reqFrom = UserManager.getInstance().getUid();
        JSONObject content = new JSONObject();
        try {
            content.put("b", CommonUtils.buildEventJson("", "c.fla"));
            content.put("url", adr);
            content.put("tp", "cancel");
            content.put("liveid", mediaId);
            content.put("userid", reqFrom);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        Logger.infoRecord(true, "MultiLinkMessageObserver", new Object[]{"sendLinkApplyCancel::" + content});

        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, content);
    }

    /**
     * Invite under event c.mgm: "userid" is the to argument, "to" lists the targets from tos, and
     * version is passed through unchanged.
     */
    public static void sendLinkInvite(String mediaId, int to, int[] tos, long version) {
        JSONObject content = new JSONObject();
        try {
            content.put("b", CommonUtils.buildEventJson("", "c.mgm"));
            content.put("liveid", mediaId);
            content.put("userid", to);
            JSONArray toArr = new JSONArray();
            // A null or empty tos still yields an empty "to" array rather than no key; zero
            // entries are skipped, so {5, 0, 9} is sent as [5, 9].
            if (tos != null && tos.length > 0) {
                int length = tos.length;
                for (int i = 0; i < length; i++) {
                    if (tos[i] != 0) {
                        toArr.put(tos[i]);
                    }
                }
            }
            content.put("to", toArr);
            content.put("version", version);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        Logger.infoRecord(true, "MultiLinkMessageObserver", new Object[]{"sendLinkInvite::" + content});
        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, content);
    }

    /**
     * sendConfirmLink, sendRefuseLink and sendCancelLink share event c.fbm and differ in "ans"
     * (agree, reject, cancel) and in which ids fill "userid" and "to"; only this one adds a
     * location.
     */
    public static void sendConfirmLink(String mediaId, int slt, int uid, String adr, long version) {
        JSONObject content = new JSONObject();
        try {
            content.put("b", CommonUtils.buildEventJson("", "c.fbm"));
            content.put("ans", "agree");
            content.put("adr", adr);
            content.put("liveid", mediaId);
            content.put("userid", uid);
            content.put("slt", slt);
            content.put("version", version);
            GeoLocation instance = GeoLocation.getInstance();
            // The location key is added only when a GeoLocation instance exists and has a country;
            // otherwise the key is absent rather than null.
            if ((instance != null) && (instance.country != null)) {
                content.put("location", instance.country);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        Logger.infoRecord(true, "MultiLinkMessageObserver", new Object[]{"sendConfirmLink::" + content});
        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, content);
    }

    /**
     * Reject answer: uid fills both "userid" and "to", whereas sendCancelLink puts the current
     * user in "userid" and the guest in "to".
     */
    public static void sendRefuseLink(String mediaId, int slt, int uid, String adr, long version) {
        JSONObject content = new JSONObject();
        try {
            content.put("b", CommonUtils.buildEventJson("", "c.fbm"));
            content.put("ans", "reject");
            content.put("adr", adr);
            content.put("liveid", mediaId);
            content.put("userid", uid);
            content.put("to", uid);
            content.put("slt", slt);
            content.put("version", version);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        Logger.infoRecord(true, "MultiLinkMessageObserver", new Object[]{"sendRefuseLink::" + content});
        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, content);
    }

    /**
     * Cancel answer sent as the current user to guestId, with fds under "adr" and slot under
     * "slt".
     */
    public static void sendCancelLink(String liveId, int slot, int guestId, String fds, long version) {
        JSONObject content = new JSONObject();
        int uid = UserManager.getInstance().getUid();
        try {
            content.put("b", CommonUtils.buildEventJson("", "c.fbm"));
            content.put("ans", "cancel");
            content.put("adr", fds);
            content.put("liveid", liveId);
            content.put("userid", uid);
            content.put("to", guestId);
            content.put("slt", slot);
            content.put("version", version);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        Logger.infoRecord(true, "MultiLinkMessageObserver", new Object[]{"sendCancelLink::" + content});
        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, content);

    }

    /**
     * Host ends a guest's link under event c.fcm: "to" is the guest and "userid" the current user,
     * and slt and version are passed through unchanged.
     */
    public static void endLinkByHost(String id, int guestId, int slt, long version) {
        int uid = UserManager.getInstance().getUid();
        JSONObject content = new JSONObject();
        try {
            content.put("b", CommonUtils.buildEventJson("", "c.fcm"));
            content.put("to", guestId);
            content.put("slt", slt);
            content.put("liveid", id);
            content.put("userid", uid);
            content.put("version", version);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        Logger.infoRecord(true, "MultiLinkMessageObserver", new Object[]{"endLinkByHost::" + content});
        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, content);

    }

    /**
     * Guest leaves under event c.fem: there is no "to" key, only the current user's id, its slot
     * and the version.
     */
    public static void endLinkByGuest(String id, int slt, long version) {
        int uid = UserManager.getInstance().getUid();
        JSONObject content = new JSONObject();
        try {
            content.put("b", CommonUtils.buildEventJson("", "c.fem"));
            content.put("liveid", id);
            content.put("userid", uid);
            content.put("slt", slt);
            content.put("version", version);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        Logger.infoRecord(true, "MultiLinkMessageObserver",
                new Object[]{"endLinkByGuest::" + content});
        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, content);
    }

    /**
     * Mute request under event c.mt from the current user about op_uid; mute is sent as given and
     * is not checked here.
     */
    public static void sendMuteApply(String liveid, int op_uid, int mute) {
        int userid = UserManager.getInstance().getUid();
        JSONObject content = new JSONObject();
        try {
            content.put("b", CommonUtils.buildEventJson("", "c.mt"));
            content.put("liveid", liveid);
            content.put("op_uid", op_uid);
            content.put("mute", mute);
            content.put("userid", userid);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        Logger.infoRecord(true, "MultiLinkMessageObserver", new Object[]{"sendMuteApply::" + content});
        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, content);
    }

    /**
     * Reports the current user's mute state under event c.mtfb with "from" set to "slef";
     * sendMuteStateByOwner builds the same message with "from" set to "owner".
     */
    public static void sendMuteStateBySelf(String liveid, int mute) {
        int userid = UserManager.getInstance().getUid();
        JSONObject content = new JSONObject();
        try {
            content.put("b", CommonUtils.buildEventJson("", "c.mtfb"));
            content.put("liveid", liveid);
            content.put("from", "slef");
            content.put("mute", mute);
            content.put("userid", userid);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        Logger.infoRecord(true, "MultiLinkMessageObserver", new Object[]{"sendMuteStateBySlef::" + content});
        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, content);
    }

    /**
     * Same layout as sendMuteStateBySelf; only the "from" value differs.
     */
    public static void sendMuteStateByOwner(String liveid, int mute) {
        int userid = UserManager.getInstance().getUid();
        JSONObject content = new JSONObject();
        try {
            content.put("b", CommonUtils.buildEventJson("", "c.mtfb"));
            content.put("liveid", liveid);
            content.put("from", "owner");
            content.put("mute", mute);
            content.put("userid", userid);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        Logger.infoRecord(true, "MultiLinkMessageObserver", new Object[]{"sendMuteStateByOwner::" + content});
        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, content);
    }

    /**
     * Applies for a given slot under event c.lka. Unlike the other messages it carries no user id,
     * its key is "slot" rather than "slt", and its log label reads sendLinkApply.
     */
    public static void sendLinkSlotApply(String id, int slot) {
        JSONObject content = new JSONObject();
        try {
            content.put("b", CommonUtils.buildEventJson("", "c.lka"));
            content.put("liveid", id);
            content.put("slot", slot);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        Logger.infoRecord(true, "MultiLinkMessageObserver", new Object[]{"sendLinkApply::" + content});
        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, content);
    }

    /**
     * HTTP GET built from ReqLoveEffectParam for the LIVE_LINK_SHAKE_HANDS key; the body is parsed
     * as a BaseModel and delivered through both the returned Observable and the callback. It
     * passes (byte) 0, as every HttpRequester call in these files does.
     */
    public static Observable<ObjectResponse<BaseModel>> requestShakeHands(String liveid, HttpCallback callback) {
        MultiLinkMessageSender.ReqLoveEffectParam param = new MultiLinkMessageSender.ReqLoveEffectParam();
        param.liveid = liveid;
        return HttpRequester.get(param, new ObjectResponse(BaseModel.class), callback, (byte) 0);
    }

    /**
     * Event c.cls addressed to every id in mGuestIds, zeros included, unlike sendLinkInvite, which
     * drops zeros.
     */
    public static void sendLinkRankClearLive(int uId, String id, int[] mGuestIds) {
        JSONObject content = new JSONObject();
        try {
            content.put("b", CommonUtils.buildEventJson("", "c.cls"));
            content.put("userid", uId);
            content.put("liveid", id);
            JSONArray mGuestIdsArray = new JSONArray();
            // mGuestIds must be non-null: its length is read without a check, and the resulting
            // NullPointerException is not caught by the JSONException handler.
            for (int i = 0; i < mGuestIds.length; ++i)
                mGuestIdsArray.put(mGuestIds[i]);
            content.put("to", mGuestIdsArray);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        Logger.infoRecord(true, "MultiLinkMessageObserver", new Object[]{"sendLinkRankClearLive::" + content});
        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, content);
    }

    /**
     * requestShakeHands网路请求模型
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "LIVE_LINK_SHAKE_HANDS", urlBuilder = InkeDefaultURLBuilder.class)
    private static class ReqLoveEffectParam extends ParamEntity {
        /**
         * Set only by requestShakeHands; the class is private, so no code outside
         * MultiLinkMessageSender builds this request.
         */
        String liveid;
    }
}
