/*
 * Builds link-mic request objects and sends them over the room connection with
 * SocketCmd.LINK_MESSAGE. Each request puts the command name into "b" through
 * CommonUtils.buildEventJson and adds its own fields. Most command names match types that
 * AudioLinkMessageDispatcher handles in replies. A JSONException is only logged, and the partly
 * filled object is still sent. onLinkStatusChanged fulfils AudioLinkCallback, so answers to a link
 * invitation leave through this same path.
 */
package com.quavatro.cyvozo.business.audio.link;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.room.message.RoomConnectionManager;
import com.quavatro.cyvozo.business.room.socketio.connection.SocketCmd;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioLinkSender implements AudioLinkCallback {
    private static final String TAG = AudioLinkSender.class.getSimpleName();
    /**
     * Eagerly created singleton. The class has no instance state, so all callers share the same
     * sender.
     */
    private static final AudioLinkSender INSTANCE = new AudioLinkSender();

    public static AudioLinkSender getInstance() {
        return INSTANCE;
    }

    /**
     * Link application. friend_rand_id is added only when non-empty, so ordinary applications omit
     * the key.
     */
    public void sendLinkApply(String url, String tp, String liveId, long version, String friend_rand_id) {
        JSONObject paramObj = new JSONObject();

        try {
            paramObj.put("b", CommonUtils.buildEventJson("", "c.ala"));
            paramObj.put("url", url);
            paramObj.put("tp", tp);
            paramObj.put("liveid", liveId);
            paramObj.put("version", version);
            if(!TextUtils.isEmpty(friend_rand_id)){
                paramObj.put("friend_rand_id",friend_rand_id);
            }

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Sent even if a put failed above, carrying whatever fields were already set.
        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, paramObj);
    }

    /**
     * Cut mic: asks the server to take the given user off slot. The reply arrives as "c.acm".
     */
    public void sendCutMic(int slot, int userid, long version) {
        JSONObject paramObj = new JSONObject();

        try {
            paramObj.put("b", CommonUtils.buildEventJson("", "c.acm"));
            paramObj.put("slt", slot);
            paramObj.put("to", userid);
            paramObj.put("version", version);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, paramObj);
    }

    /**
     * End mic for the caller's own slot. The reply arrives as "c.aem".
     */
    public void sendEndMic(int slot, long version) {
        JSONObject paramObj = new JSONObject();

        try {
            paramObj.put("b", CommonUtils.buildEventJson("", "c.aem"));
            paramObj.put("slt", slot);
            paramObj.put("version", version);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, paramObj);
    }

    @Override
    public void onLinkStatusChanged(String cmd, int slot, String pushAddr, int invitedUid, long version,String friend_rand_id) {
        JSONObject paramObj = new JSONObject();

        try {
            paramObj.put("b", CommonUtils.buildEventJson("", "c.abm"));
            paramObj.put("slt", slot);
            paramObj.put("ans", cmd);
            if ("agree".equalsIgnoreCase(cmd)) {
                paramObj.put("adr", pushAddr);
            }

            if ("cancel".equalsIgnoreCase(cmd)) {
                paramObj.put("to", invitedUid);
            }

            paramObj.put("version", version);
            if(!TextUtils.isEmpty(friend_rand_id)){
                paramObj.put("friend_rand_id",friend_rand_id);
            }
            // Location is attached only when a GeoLocation instance with a non-null country is
            // available.
            GeoLocation geo = GeoLocation.getInstance();
            if (geo != null && geo.country != null) {
                paramObj.put("location", geo.country);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, paramObj);
    }

    /**
     * Grab mic. Unlike most requests, its event is built with the current time in milliseconds as
     * the first argument.
     */
    public void sendGrabMic(int[] to, int userid, String liveid, long version,String friend_rand_id) {
        JSONObject paramObj = new JSONObject();

        try {
            paramObj.put("b", CommonUtils.buildEventJson(String.valueOf(System.currentTimeMillis()), "c.agm"));
            JSONArray toArray = new JSONArray();

            // to must be non-null: a NullPointerException here is not a JSONException, so it
            // escapes this method and nothing is sent.
            for (int i = 0; i < to.length; ++i) {
                toArray.put(to[i]);
            }

            paramObj.put("to", toArray);
            paramObj.put("userid", userid);
            paramObj.put("liveid", liveid);
            paramObj.put("version", version);
            if(!TextUtils.isEmpty(friend_rand_id)){
                paramObj.put("friend_rand_id",friend_rand_id);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, paramObj);
    }

    public void sendLinkKeepAlive(String liveid, int index) {
        JSONObject paramObj = new JSONObject();

        try {
            paramObj.put("b", CommonUtils.buildEventJson("", "c.lka"));
            // Keep-alive names the field "slot", while the other requests use "slt".
            paramObj.put("slot", index);
            paramObj.put("liveid", liveid);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, paramObj);
    }

    /**
     * Mute feedback. op_uid goes out as "from". The dispatcher answers "c.mtfb" replies with
     * onMuteResponse or onText.
     */
    public void sendMuteFeedback(int mute, String op_uid) {
        JSONObject paramObj = new JSONObject();

        try {
            paramObj.put("b", CommonUtils.buildEventJson("", "c.mtfb"));
            paramObj.put("mute", mute);
            paramObj.put("from", op_uid);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, paramObj);
    }

    public void sendMute(String liveid, int userid, int mute) {
        JSONObject paramObj = new JSONObject();

        try {
            // "userid" and "op_uid" are both set to the same userid argument.
            paramObj.put("b", CommonUtils.buildEventJson("", "c.mt"));
            paramObj.put("liveid", liveid);
            paramObj.put("userid", userid);
            paramObj.put("op_uid", userid);
            paramObj.put("mute", mute);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, paramObj);
    }

    /**
     * Resets the love values of the users in to (0 for everyone) in the room.
     */
    public void resetLoveValue(int userid, String liveid, int[] to) {
        JSONObject paramObj = new JSONObject();

        try {
            paramObj.put("b", CommonUtils.buildEventJson("", "c.cls"));
            paramObj.put("userid", userid);
            paramObj.put("liveid", liveid);
            JSONArray toJson = new JSONArray();
            int[] toUids = to;
            // to must be non-null. The uids keep their order in the "to" array.
            int count = to.length;

            for (int index = 0; index < count; ++index) {
                int i = toUids[index];
                toJson.put(i);
            }

            paramObj.put("to", toJson);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, paramObj);
    }

    public void sendChangeDisSlot(int userid, int new_dis_slt) {
        JSONObject paramObj = new JSONObject();

        try {
            // Changes a display slot, with a timestamped event like grab mic. The server's "c.aal"
            // reply is posted on EventBus by the dispatcher.
            paramObj.put("b", CommonUtils.buildEventJson(String.valueOf(System.currentTimeMillis()), "c.aal"));
            paramObj.put("new_dis_slt", new_dis_slt);
            paramObj.put("userid", userid);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        RoomConnectionManager.send(SocketCmd.LINK_MESSAGE, paramObj);
    }
}
