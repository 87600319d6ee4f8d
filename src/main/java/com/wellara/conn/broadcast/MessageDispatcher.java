package com.wellara.conn.broadcast;

import com.wellara.conn.core.Message2;
import com.wellara.conn.core.message.MsgCenter;
import com.wellara.conn.core.util.LogHelper;

import org.json.JSONObject;

/**
 * Message center of the broadcast (room) connections: every message that reaches it goes to its
 * listeners.
 */
public class MessageDispatcher extends MsgCenter {
    private static final MessageDispatcher instance = new MessageDispatcher();

    private MessageDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        return instance;
    }

    public void dispatch(Message2 msg) {
        dispatchUnfiltered(msg);
    }

    @Override
    protected void notifyMessage(JSONObject json) {
        LogHelper.info("SaMsgCenter", "广播连接下行消息: " + json);
        super.notifyMessage(json);
    }
}
