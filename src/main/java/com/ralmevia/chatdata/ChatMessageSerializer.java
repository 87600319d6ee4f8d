/*
 * Turns a chat message into a JSON string through the shared Gson helper, for use wherever a
 * LastMessageFormatter is expected.
 */
package com.ralmevia.chatdata;

import android.support.annotation.NonNull;

import com.ralmevia.chatdata.entity.IChatMessage;
import com.ralmevia.chatdata.util.JsonUtils;

/**
 * 把消息序列化成json
 */
public class ChatMessageSerializer implements LastMessageFormatter {

    @Override
    public String format(@NonNull IChatMessage lastMessage) {
        return JsonUtils.toJson(lastMessage);
    }
}
