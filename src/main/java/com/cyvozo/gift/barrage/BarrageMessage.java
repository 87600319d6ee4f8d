/*
 * Holds one barrage message as set by its constructor: sender name and user, text, icon, badge and
 * rank image URLs, and the server styling model. No setters exist, so a message does not change
 * after it is built. BarrageManager matches getSender().id when removing queued messages by
 * sender, and its views receive the whole message through bindSender.
 */
package com.cyvozo.gift.barrage;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * 弹幕的消息包装类。
 */

public class BarrageMessage {

    private String senderName;
    private String content;
    private String iconUrl;
    private UserModel sender;
    private int toUserId;
    private int authImageId;
    private String authImageUrl;
    private String liangUrl;
    private String rankUrl;
    private BarragePushModel pushModel;

    public BarrageMessage(String msgName, String content, String iconUrl, int authImageId, UserModel userModel, int toUserId, String authImageUrl, String liangUrl, String rankUrl, BarragePushModel pushModel) {
        this.senderName = msgName;
        this.content = content;
        this.iconUrl = iconUrl;
        this.authImageId = authImageId;
        this.sender = userModel;
        this.toUserId = toUserId;
        this.authImageUrl = authImageUrl;
        this.liangUrl = liangUrl;
        this.rankUrl = rankUrl;
        this.pushModel = pushModel;
    }

    public BarragePushModel getPushModel() {
        return pushModel;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getContent() {
        return content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public UserModel getSender() {
        return sender;
    }

    public String getAuthImageUrl() {
        return authImageUrl;
    }

    public String getLiangUrl() {
        return liangUrl;
    }

    public String getRankUrl() {
        return rankUrl;
    }
}
