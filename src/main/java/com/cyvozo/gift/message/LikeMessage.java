/*
 * Describes one like: its message type, which heart to show, and its colour as an int array that
 * is stored as passed, without copying.
 */
package com.cyvozo.gift.message;

/**
 * @description 点赞消息
 */

public class LikeMessage {
    public int msgType;// 消息类型
    public int likeId;// 心的类型
    public int[] rgb;// 点赞的颜色

    public LikeMessage(int msgType, int like_id, int[] rgb) {
        this.msgType = msgType;
        this.likeId = like_id;
        this.rgb = rgb;
    }
}
