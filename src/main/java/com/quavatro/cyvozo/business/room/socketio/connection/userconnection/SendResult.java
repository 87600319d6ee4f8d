package com.quavatro.cyvozo.business.room.socketio.connection.userconnection;

import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * The outcome of a message sent on the user connection: its tag, a code (SUCCESS, or why it
 * failed) and the server's answer when one came.
 */
public class SendResult {
    public static final int SUCCESS = 0;
    public static final int NOT_CONNECTED = 1;
    public static final int SEND_FAILED = 2;
    public static final int CANCELLED = 3;
    public static final int BAD_MESSAGE = 4;
    public static final int NOT_IN_ROOM = 5;

    public final String tag;
    public final int code;
    @Nullable
    public final JSONObject response;

    public SendResult(String tag, int code, @Nullable JSONObject response) {
        this.tag = tag;
        this.code = code;
        this.response = response;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    @Override
    public String toString() {
        return "SendResult{tag='" + tag + "', code=" + code + ", response=" + response + '}';
    }
}
