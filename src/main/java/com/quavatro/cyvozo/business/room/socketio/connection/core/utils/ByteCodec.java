package com.quavatro.cyvozo.business.room.socketio.connection.core.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Text and bytes of the room connection's bodies, in UTF-8.
 */
public final class ByteCodec {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private ByteCodec() {
    }

    public static byte[] encode(String text) {
        return text == null ? new byte[0] : text.getBytes(UTF8);
    }

    public static String decode(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, UTF8);
    }

    public static byte[] toBytes(String text) {
        return encode(text);
    }

    /**
     * A JSON text as its object, so that it nests in an envelope as JSON and not as a string; any
     * other text stays as it is.
     */
    public static Object encodeText(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return text;
        }
    }
}
