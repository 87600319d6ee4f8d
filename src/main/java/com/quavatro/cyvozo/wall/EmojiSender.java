/*
 * Sends a chosen emoji over the room connection as a SEND_EMOJI command whose JSON body holds
 * event data, the emoji's id and type and the current user's uid.
 */
package com.quavatro.cyvozo.wall;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.room.message.RoomConnectionManager;
import com.quavatro.cyvozo.business.room.socketio.connection.SocketCmd;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.req.EmojiResourceModel;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiSender {
    /**
     * Created eagerly at class load; the private constructor leaves getInstance as the only
     * access.
     */
    private static EmojiSender instance = new EmojiSender();

    private EmojiSender() {
    }

    public static EmojiSender getInstance() {
        return instance;
    }

    public void sendEmoji(EmojiResourceModel model) {
        JSONObject json = new JSONObject();
        try {
            json.put("b", CommonUtils.buildEventJson("", "c.bq"));
            json.put("id", model.id);
            json.put("type", model.type);
            json.put("to_uid", UserManager.getInstance().getUid());
        } catch (JSONException e) {
            // A JSONException is only logged, and the body is still sent with whatever fields were
            // put before the failure.
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.SEND_EMOJI, json);
    }
}
