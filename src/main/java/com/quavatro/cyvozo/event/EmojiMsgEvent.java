package com.quavatro.cyvozo.event;

import com.quavatro.cyvozo.render.EmojiEntity;

/**
 * An emoji that arrived in a room's public messages.
 */
public class EmojiMsgEvent {

    public final EmojiEntity emojiEntity;

    public EmojiMsgEvent(EmojiEntity emojiEntity) {
        this.emojiEntity = emojiEntity;
    }
}
