package com.cyvozo.gift.util;

import com.cyvozo.gift.spine.model.SpineHintModel;
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * One gift (or like) shown in a room: who sent it to whom, which gift and resource, and how the
 * continuous, full-screen and hint views should show it. The room's message layer fills it from
 * the server's gift message; the gift queues read it.
 */
public class GiftMessage {
    public int type;
    public String content;
    public String liveId;
    public String ec;

    public UserModel fromUser;
    public UserModel toUser;
    public UserModel sender;
    public UserModel receiver;
    public UserModel user;

    public int giftId;
    public String giftName;
    public int resId;
    public int seq;
    public int count;
    public int gold;
    public int showState;
    public int showType;
    public int bundle;
    public int bundleEffectId;
    public int channel;
    public int gestureSwitch;
    public int gestureResource;
    public int noClearScreen;
    public int exclusive;
    public int playFlag;
    public int level;
    public int msgType;

    public SpineHintModel hintModel;
    public String hintText;
    public int hintOption;
    public String giftText;
    public int senderNameExtra;
    public String senderLiveId;
    public String extraInfo;
    public String extraValue;
    public String eventTag;
    public String payload;
    public String tag;
    public String source;

    public HeartColor heartColor;
    public int likeId;
}
