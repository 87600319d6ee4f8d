package com.quavatro.cyvozo.common.widget.emoji.data;

import com.quavatro.cyvozo.common.widget.emoji.model.Emojicon;

/**
 * The emojis of the chat's emoji panel, in panel order: the faces of Unicode's emoticons block
 * (U+1F600 to U+1F64F).
 */
public class EmojiconData {

    public static final Emojicon[] EMOJICONS = build(0x1F600, 0x1F64F);

    private static Emojicon[] build(int first, int last) {
        Emojicon[] emojicons = new Emojicon[last - first + 1];
        for (int codePoint = first; codePoint <= last; codePoint++) {
            emojicons[codePoint - first] = Emojicon.fromCodePoint(codePoint);
        }
        return emojicons;
    }
}
