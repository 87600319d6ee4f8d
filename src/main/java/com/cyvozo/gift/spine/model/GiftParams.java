/*
 * Holds the ids for one gift send (gift, resource, receiver, sender, gesture) plus a type; unset
 * fields stay 0.
 */
package com.cyvozo.gift.spine.model;

public class GiftParams {
    /**
     * 礼物ID
     */
    public int giftId;

    /**
     * 资源ID
     */
    public int resId;

    /**
     * 收礼人ID
     */
    public int receiverId;

    /**
     * 送礼人ID
     */
    public int senderId;

    /**
     * 手势ID
     */
    public int spineGestureId;

    /**
     * 礼物类型
     */
    public int type;

    /**
     * Every setter returns GiftParams, so a chain started on a subclass such as FaceGiftModel
     * loses the subclass type after the first of these calls.
     */
    public GiftParams setGiftId(int giftId) {
        this.giftId = giftId;
        return this;
    }

    public GiftParams setResId(int resId) {
        this.resId = resId;
        return this;
    }

    public GiftParams setReceiverId(int receiverId) {
        this.receiverId = receiverId;
        return this;
    }

    public GiftParams setSenderId(int senderId) {
        this.senderId = senderId;
        return this;
    }

    public GiftParams setSpineGestureId(int spineGestureId) {
        this.spineGestureId = spineGestureId;
        return this;
    }

    public GiftParams setType(int type) {
        this.type = type;
        return this;
    }
}
