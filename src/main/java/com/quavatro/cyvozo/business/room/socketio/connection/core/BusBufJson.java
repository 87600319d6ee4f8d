/*
 * Builds and reads the JSON envelope carried in message text: an object whose "uid" field holds
 * the user id and whose "bus_buf" field holds the business payload. The parse helpers return null
 * on bad input; parseBusBufArray and parseBusBufString also log that input.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core;

import android.support.annotation.Nullable;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.SocketUid;
import com.quavatro.cyvozo.business.room.socketio.connection.core.utils.ByteCodec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusBufJson {

    public static String toJsonString(SocketUid uid, Object bus_buf) {
        JSONObject json = new JSONObject();
        try {
            // The long uid is narrowed to int, so values above Integer.MAX_VALUE wrap; for
            // example, 4294967297 becomes 1.
            json.put("uid", (int) uid.longValue());
            json.put("bus_buf", bus_buf);
            return json.toString();
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
    }

    public static byte[] toJsonBytes(SocketUid uid, Object bus_buf) {
        return ByteCodec.encode(toJsonString(uid, bus_buf));

    }

    /**
     * Returns null, after logging, when the text is not JSON or has no array under bus_buf.
     */
    public static JSONArray parseBusBufArray(ProtocolMessage msg) {
        JSONArray jsonArray = null;
        try {
            JSONObject jsonObject = new JSONObject(msg.text);
            jsonArray = jsonObject.getJSONArray("bus_buf");
        } catch (Exception e) {
            Logger.warnRecord(true, "从长链接消息中解析业务消息出错", new Object[]{msg.text, msg, e});
        }
        return jsonArray;
    }

    private static String parseBusBufString(String message) {
        String busBuf = null;
        try {
            JSONObject jsonObject = new JSONObject(message);
            busBuf = jsonObject.getString("bus_buf");
        } catch (JSONException e) {
            Logger.errorRecord(true, "从长链接消息中解析业务消息出错", new Object[]{message, e});
        }
        return busBuf;
    }

    /**
     * A null message gives null without logging anything.
     */
    public static String parseBusBufText(ProtocolMessage message) {
        return message == null ? null : parseBusBufString(message.text);
    }

    /**
     * Returns null, without logging, for text that is not a JSON object.
     */
    @Nullable
    public static JSONObject parseJsonObject(String data) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }
}
