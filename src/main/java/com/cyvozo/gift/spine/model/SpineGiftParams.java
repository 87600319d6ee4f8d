/*
 * Mutable gift parameters whose public fields can be set directly or through setters that return
 * this for chaining.
 */
package com.cyvozo.gift.spine.model;

public class SpineGiftParams {
    public int giftId;
    public int resId;
    public int receiverId;
    public int senderId;
    public int spineGestureId;
    /**
     * SpineGiftContainer plays type 6 on its SVGA view and every other value, including the
     * default 0, on the spine controller.
     */
    public int type;

    /**
     * The setters return SpineGiftParams even on a subclass, so a chain started on SpineGiftEvent
     * yields the base type.
     */
    public SpineGiftParams setGiftId(int giftId) {
        this.giftId = giftId;
        return this;
    }

    public SpineGiftParams setResId(int resId) {
        this.resId = resId;
        return this;
    }

    public SpineGiftParams setReceiverId(int receiverId) {
        this.receiverId = receiverId;
        return this;
    }

    public SpineGiftParams setSenderId(int senderId) {
        this.senderId = senderId;
        return this;
    }

    public SpineGiftParams setSpineGestureId(int spineGestureId) {
        this.spineGestureId = spineGestureId;
        return this;
    }

    public SpineGiftParams setType(int type) {
        this.type = type;
        return this;
    }

    /** The room the gift was sent in, and the sender's own room. */
    public String liveId;
    public String senderLiveId;

    public SpineGiftParams setLiveId(String liveId) {
        this.liveId = liveId;
        return this;
    }

    public SpineGiftParams setSenderLiveId(String senderLiveId) {
        this.senderLiveId = senderLiveId;
        return this;
    }
}
