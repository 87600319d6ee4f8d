/*
 * Single message center for user connections, created when the class loads and closed to other
 * instances by its private constructor. It logs each downlink JSON message before handing it on to
 * the inherited MsgCenter handling.
 */
package com.wellara.conn.session;

import com.wellara.conn.core.message.MsgCenter;
import com.wellara.conn.core.util.LogHelper;

import org.json.JSONObject;

public class UserMsgCenter extends MsgCenter {
    private static final UserMsgCenter instance = new UserMsgCenter();

    private UserMsgCenter() {
    }

    public static UserMsgCenter getInstance() {
        return instance;
    }

    @Override
    protected void notifyMessage(JSONObject json) {
        LogHelper.info("UaMsgCenter", "用户连接下行消息: " + json);
        super.notifyMessage(json);
    }
}
