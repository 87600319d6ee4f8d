/*
 * Holds one text message for a live room: the sender, the content, the target user id and three
 * image URLs are set in the constructor. A push model can be attached afterwards through a chained
 * setter.
 */
package com.cyvozo.gift.delegate.event;

import com.cyvozo.gift.barrage.BarragePushModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * 文本消息数据封装类
 */
public class BarrageEvent {
    public String liveId;
    public int msgType;
    public UserModel user;
    public String content;
    public int toUserId;
    public String picUrl;
    public String liangUrl;
    public String rankUrl;
    public BarragePushModel pushModel;

    public BarrageEvent(String liveId, int msgType, UserModel user, String content, int toUserId,
            String picUrl, String liangUrl, String rankUrl) {
        this.liveId = liveId;
        this.msgType = msgType;
        this.user = user;
        this.content = content;
        this.toUserId = toUserId;
        this.picUrl = picUrl;
        this.liangUrl = liangUrl;
        this.rankUrl = rankUrl;
    }

    /**
     * Returns this, so the push model can be set in the same expression that builds the event.
     */
    public BarrageEvent setPushModel(BarragePushModel pushModel) {
        this.pushModel = pushModel;
        return this;
    }

}
