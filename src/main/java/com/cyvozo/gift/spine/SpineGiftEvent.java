/*
 * Gift event posted on EventBus; it adds the what, filePath, senderUrl, receiverUrl and gestureId
 * values set by the constructor to SpineGiftParams.
 */
package com.cyvozo.gift.spine;

import com.cyvozo.gift.spine.model.SpineGiftParams;

public class SpineGiftEvent extends SpineGiftParams {
    /**
     * Prints the ids and the constructor values, but not type, type2, liveId or senderLiveId.
     */
    @Override
    public String toString() {
        return "SpineGiftEvent{" +
                "giftId=" + giftId +
                ", resId=" + resId +
                ", receiverId=" + receiverId +
                ", senderId=" + senderId +
                ", spineGestureId=" + spineGestureId +
                ", what='" + what + '\'' +
                ", filePath='" + filePath + '\'' +
                ", senderUrl='" + senderUrl + '\'' +
                ", receiverUrl='" + receiverUrl + '\'' +
                ", gestureId=" + gestureId +
                '}';
    }

    /**
     * Inherited ids and type stay 0 until set; their setters return SpineGiftParams, so a chain
     * needs a cast back to SpineGiftEvent.
     */
    public SpineGiftEvent(String what, String filePath, String senderUrl, String receiverUrl, int gestureId) {
        this.what = what;
        this.filePath = filePath;
        this.senderUrl = senderUrl;
        this.receiverUrl = receiverUrl;
        this.gestureId = gestureId;
    }

    public int type2;
    public String what;
    public String filePath;
    public String senderUrl;
    public String receiverUrl;
    public int gestureId;
}
