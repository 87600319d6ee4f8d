/*
 * Builds JSON event messages for seat and mic linking in a club audio room and sends each one
 * through RoomConnectionManager.send as SocketCmd.EVENT_MESSAGE. Most messages start from
 * buildMessage, which adds a "b" event header from CommonUtils.buildEventJson and a "version"
 * field, and the caller then adds fields for its event code. Many ClubLinkSender2 methods do no
 * work of their own and forward to one of the concrete senders, so several interface calls produce
 * the same wire message. GeoLocation and UserManager are read at send time, and the class keeps no
 * state of its own.
 */
package com.quavatro.cyvozo.business.audio.club;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.audio.club.link.ClubLinkSenderBase;
import com.quavatro.cyvozo.business.room.message.RoomConnectionManager;
import com.quavatro.cyvozo.business.room.socketio.connection.SocketCmd;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubLinkSender extends ClubLinkSenderBase implements ClubLinkSender2 {

    /**
     * Desc 申请上麦
     */
    @Override
    public void sendLinkRequest(long version, String type, String liveid) {
        try {
            // Every put comes before the send, so if one throws JSONException the catch runs and
            // nothing is sent or logged.
            JSONObject msg = buildMessage("c.hla", version);
            msg.put("tp", type);
            msg.put("link_id", liveid);

            RoomConnectionManager.send(SocketCmd.EVENT_MESSAGE, msg);
            ClubLogger.log("ClubLinkSender" ,"apply: " + msg.toString());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Desc 上麦申请受理
     */
    @Override
    public void sendAcceptApply(long version, String liveid, int id, int uid) {
        try {
            // The target user goes under "to" and the live id under "liveid".
            JSONObject msg = buildMessage("c.hlc", version);
            msg.put("liveid", liveid);
            msg.put("to", uid);
            RoomConnectionManager.send(SocketCmd.EVENT_MESSAGE, msg);
            ClubLogger.log("ClubLinkSender" ,"acceptApply: " + msg.toString());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Desc 切断连麦
     */
    @Override
    public void sendCutLink(long version, int toSlot) {
        try {
            // The slot to cut is sent under "slt".
            JSONObject msg = buildMessage("c.hem", version);
            msg.put("slt", toSlot);
            RoomConnectionManager.send(SocketCmd.EVENT_MESSAGE, msg);
            ClubLogger.log("ClubLinkSender" ,"quitMic: " + msg.toString());

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }



    @Override
    public void sendUserStatus(int to_uid, long version, int slot) {
        try {
            // Uses the same event code as changeSeat but without a "stat" field.
            JSONObject msg = buildMessage("c.hcm", version);
            msg.put("to",to_uid);
            msg.put("slt", slot);
            RoomConnectionManager.send(SocketCmd.EVENT_MESSAGE, msg);

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }





    @Override
    public void sendSeatStatus(int hugUserId, int hitSlot, long version) {
        try {
            JSONObject msg = buildMessage("c.hhu", version);

            // -1 means no target slot, so the key is left out: hitSlot 3 sends "to_slt": 3, while
            // hitSlot -1 sends only "hold_uid".
            if (hitSlot != -1) {
                msg.put("to_slt", hitSlot);
            }
            msg.put("hold_uid", hugUserId);
            RoomConnectionManager.send(SocketCmd.EVENT_MESSAGE, msg);
            ClubLogger.log("ClubLinkSender" ,"HUG hugUser: " + msg.toString());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Desc 静音状态通知
     */
    @Override
    public void sendMuteChange(int mute, String from) {
        try {
            // Built without buildMessage, so this message carries no "version" field.
            JSONObject msg = new JSONObject();
            msg.put("b", CommonUtils.buildEventJson("", "c.mtfb"));
            msg.put("mute", mute);
            msg.put("from", from);
            RoomConnectionManager.send(SocketCmd.EVENT_MESSAGE, msg);
            ClubLogger.log("ClubLinkSender" ,"MUTE mute: " + msg.toString());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Shared header for every versioned message; a JSONException here propagates to the caller,
     * whose catch then skips the send.
     */
    private JSONObject buildMessage(String base, long version) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("b", CommonUtils.buildEventJson("", base));
        object.put("version", version);
        return object;
    }

    public void sendLinkApply(String liveid, int slot) {
        // msg is created outside the try, so the send below still runs after a failed put and
        // carries whatever fields were added before it.
        JSONObject msg = new JSONObject();
        try {
            msg.put("b", CommonUtils.buildEventJson("", "c.lka"));
            msg.put("liveid", liveid);
            msg.put("slot", slot);

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Logged through Logger.infoRecord under a separate tag, not through ClubLogger like the
        // other senders.
        Logger.infoRecord(true, "MultiLinkMessageObserver", new Object[]{"sendLinkApply::" + msg});
        RoomConnectionManager.send(SocketCmd.EVENT_MESSAGE, msg);
    }

    @Override
    public void sendRoomEvent(String liveid, int userId, int mute) {
        JSONObject msg = new JSONObject();
        try {
            // The same userId is written to both "userid" and "op_uid".
            msg.put("b", CommonUtils.buildEventJson("", "c.mt"));
            msg.put("liveid", liveid);
            msg.put("userid", userId);
            msg.put("op_uid", userId);
            msg.put("mute", mute);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // As in sendLinkApply, the send sits outside the try and happens even if building the
        // message failed.
        RoomConnectionManager.send(SocketCmd.EVENT_MESSAGE, msg);
    }

    public void sendAckMic(String ans, long version, int slt) {
        try {
            // Longitude comes before latitude, so longitude 116.4 and latitude 39.9 give
            // "116.4,39.9"; each field is read from the singleton separately at call time.
            String gps_position = GeoLocation.getInstance().longitude +"," +GeoLocation.getInstance().latitude;
            JSONObject msg = buildMessage("c.hbm", version);
            msg.put("ans", ans);
            msg.put("slt", slt);
            msg.put("location", GeoLocation.getInstance().city);
            msg.put("position", gps_position);
            RoomConnectionManager.send(SocketCmd.EVENT_MESSAGE, msg);
            ClubLogger.log("ClubLinkSender" ,"userAckMic: " + msg.toString());

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void sendHeartbeat(long version) {
        try {
            // Carries only the header and version; sendLinkStatus uses the same event code and
            // adds "slt".
            JSONObject msg = buildMessage("c.hpm", version);
            RoomConnectionManager.send(SocketCmd.EVENT_MESSAGE, msg);

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }



    /**
     * Desc  回答结果 & 位置
     */

    public void sendAckHug(long version, String ans, int slt) {
        try {
            // Sends the same location and position fields as sendAckMic, but under a different
            // event code and with position put before location.
            String position = GeoLocation.getInstance().longitude +"," +GeoLocation.getInstance().latitude;
            JSONObject msg = buildMessage("c.hhbm", version);
            msg.put("ans", ans);
            msg.put("slt", slt);
            msg.put("position", position);
            msg.put("location", GeoLocation.getInstance().city);
            RoomConnectionManager.send(SocketCmd.EVENT_MESSAGE, msg);
            ClubLogger.log("ClubLinkSender" ,"HUG c.hhbm userAckBeingHugged: " + msg.toString());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void sendLinkApply(long version, String type, String liveid, int slot) {
        try {
            // Same message as sendLinkRequest plus the "slt" field.
            JSONObject msg = buildMessage("c.hla", version);
            msg.put("tp", type);
            msg.put("link_id", liveid);
            msg.put("slt", slot);
            RoomConnectionManager.send(SocketCmd.EVENT_MESSAGE, msg);
            ClubLogger.log("ClubLinkSender" ,"apply: " + msg.toString());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void sendApply(int uid, int slot, long version) {
        // The slot becomes sendSeatStatus's hitSlot, so passing -1 drops "to_slt" from the
        // message.
        sendSeatStatus(uid, slot, version);
    }

    @Override
    public void sendInvite(long version, String liveid, int id, int uid) {
        // Produces the same "c.hlc" message as sendAcceptApply.
        sendAcceptApply(version, liveid, id, uid);
    }

    @Override
    public void changeSeat(long version, int uid, int slt, int state) {
        try {
            // Same event code as sendUserStatus, with the extra "stat" field.
            JSONObject msg = buildMessage("c.hcm", version);
            msg.put("to", uid);
            msg.put("slt", slt);
            msg.put("stat", state);
            RoomConnectionManager.send(SocketCmd.EVENT_MESSAGE, msg);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void sendSelfSlot(long version, int slot) {
        // The uid is the current user's, read from UserManager at call time.
        sendUserStatus(UserManager.getInstance().getUid(), version, slot);
    }

    @Override
    public void sendUserSlot(int uid, long version, int slot) {
        // Sends the same message as sendSelfSlot, but for the given uid.
        sendUserStatus(uid, version, slot);
    }

    @Override
    public void quitMic(long version, int slot) {
        // Sends the "c.hem" cut-link message for the given slot.
        sendCutLink(version, slot);
    }

    @Override
    public void sendMute(String liveid, int uid, int mute, int type) {
        // Maps to the "c.mt" room event built in sendRoomEvent.
        sendRoomEvent(liveid, uid, mute);
    }

    @Override
    public void sendMute(int mute, String from, int type) {
        // Maps to the "c.mtfb" message, which has no version field.
        sendMuteChange(mute, from);
    }

    @Override
    public void replyMkAgree(String ans, long version, int slt) {
        // Answers with the "c.hbm" message, including city and coordinates.
        sendAckMic(ans, version, slt);
    }

    @Override
    public void sendAgree(long version, String ans, int slt) {
        // Answers with the "c.hhbm" message, including city and coordinates.
        sendAckHug(version, ans, slt);
    }

    /**
     * The keep-alive is the c.lka event; its answer comes back as a KeepAliveEvent.
     */
    @Override
    public void sendKeepAlive(String liveid, int slot) {
        // Goes out as the unversioned "c.lka" message with the given slot.
        sendLinkApply(liveid, slot);
    }

    /**
     * An apply holds no slot yet: -1.
     */
    @Override
    public void sendAskKeepAlive(String liveid) {
        // sendLinkApply does not filter -1, so it is sent as "slot": -1, unlike sendSeatStatus,
        // which drops its slot key for -1.
        sendLinkApply(liveid, -1);
    }

    @Override
    public void sendLinkVersion(long version) {
        // Sends the "c.hpm" message with only the version.
        sendHeartbeat(version);
    }

    @Override
    public void sendLinkStatus(long version, int slot) {
        try {
            // Same "c.hpm" code as sendHeartbeat, with the slot added under "slt".
            JSONObject msg = buildMessage("c.hpm", version);
            msg.put("slt", slot);
            RoomConnectionManager.send(SocketCmd.EVENT_MESSAGE, msg);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
