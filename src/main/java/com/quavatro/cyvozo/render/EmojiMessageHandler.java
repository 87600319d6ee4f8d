/*
 * Observes room messages from the shared hub from construction until clearListener unregisters it.
 * For an s.pb event it walks the ms array, parses each entry whose tp is bq into an EmojiEntity,
 * and posts delivery to the listener on the UI thread. For a c.bq event it builds a SioMessage
 * from the err and c values of the b object and reports a failed send when that message is not a
 * success.
 */
package com.quavatro.cyvozo.render;

import com.quavatro.cyvozo.base.ui.thread.UiThread;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.room.message.RoomMessageHub;
import com.quavatro.cyvozo.business.room.message.RoomMessageObserver;
import com.quavatro.cyvozo.business.room.link.msg.SioMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmojiMessageHandler extends RoomMessageObserver {
    private EmojiListener listener;

    public EmojiMessageHandler() {
        RoomMessageHub.getInstance().registerObserver(this);
    }

    private void dispatchEmojis(JSONObject json) {
        JSONArray msJsonArray = json.optJSONArray("ms");
        // A missing or empty ms array yields no emojis.
        if (msJsonArray == null || msJsonArray.length() <= 0) {
            return;
        }
        int length = msJsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = msJsonArray.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            String type = jsonObject.optString("tp");
            if (StringUtils.isEmpty(type)) {
                continue;
            }
            if ("bq".equalsIgnoreCase(type)) {
                EmojiEntity emojiEntity = JsonUtils.fromJson(jsonObject.toString(), EmojiEntity.class);
                // The listener is read inside the posted task, so a listener cleared before the
                // task runs receives nothing.
                UiThread.post(() -> {
                    if (listener != null) {
                        listener.onEmojiReceived(emojiEntity);
                    }
                });
            }
        }
    }

    public void setListener(EmojiListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        // Clearing also unregisters, so no further room messages reach this handler.
        listener = null;
        RoomMessageHub.getInstance().unregisterObserver(this);
    }

    @Override
    public void onMessage(String event, JSONObject json) {
        if (StringUtils.isEmpty(event)||json==null) {
            return;
        }

        // When b is absent, err stays -1 and content stays null for the SioMessage.
        int err = -1;
        String content = null;
        JSONObject baseJson = json.optJSONObject("b");
        if (baseJson != null) {
            err = baseJson.optInt("err", -1);
            content = baseJson.optString("c", null);
        }
        if ("s.pb".equalsIgnoreCase(event)) {
            dispatchEmojis(json);
        } else if ("c.bq".equalsIgnoreCase(event)) {
            SioMessage sioMessage = new SioMessage(err, content);
            if (listener != null && !sioMessage.isSuccess()) {
                listener.onSendFailed();
            }
        }

    }

    public interface EmojiListener {
        void onEmojiReceived(EmojiEntity entity);

        void onSendFailed();
    }
}
