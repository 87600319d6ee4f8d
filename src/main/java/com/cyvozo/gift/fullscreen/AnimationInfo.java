/*
 * Holds everything one full-screen gift animation needs in flat public fields: the gift's
 * resource, the sender and receiver, and the hint texts. Callers fill it field by field, and clone
 * gives a copy that can be queued or changed without touching the original's own primitive and
 * reference slots.
 */
package com.cyvozo.gift.fullscreen;

import com.cyvozo.gift.spine.model.SpineHintModel;
import com.google.gson.JsonObject;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * One full-screen gift animation to play: the gift's resource (animation id and type, picture,
 * link, extra), the message it came from (sender, receiver, texts) and the task that queued it.
 */
public class AnimationInfo implements Cloneable {
    public int giftId;
    public String giftName;
    public int resId;
    public int resourceId;
    public int aid;
    public int animationId;
    public int animationType;
    public String pic;
    public String link;
    public JsonObject extra;
    public int count;
    public String content;
    public int msgType;
    public int showType;
    public int level;
    public String liveId;
    public String senderLiveId;
    public int roomCreatorUid;
    public long taskId;
    public long timestamp;

    public UserModel sender;
    public int senderId;
    public String senderNick;
    public String senderPortrait;
    public int senderNameExtra;
    public UserModel receiver;
    public int receiverId;
    public String receiverNick;
    public String receiverPortrait;
    public String nickName;
    public String portrait;

    public SpineHintModel hintModel;
    public String hintText;
    public int hintOption;
    public String giftText;
    public String extraInfo;
    public String extraValue;
    public String eventTag;
    public String payload;
    public String tag;
    public String source;

    /**
     * Uses Object.clone, so the copy is shallow: sender, receiver, extra and hintModel stay shared
     * with the original, and a change inside one of them shows through both copies, while changing
     * a field on the copy does not.
     */
    @Override
    public AnimationInfo clone() {
        try {
            return (AnimationInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone() cannot throw here; the catch exists
            // only because the exception is checked.
            throw new AssertionError(e);
        }
    }
}
