/*
 * Carries what one face gift needs to display: local zip path, sender and gift display data, play
 * time and gesture settings, on top of the shared GiftParams ids.
 */
package com.cyvozo.gift.spine.face;

import com.cyvozo.gift.spine.model.GiftParams;

public class FaceGiftModel extends GiftParams{

    public int gestureId;
    public boolean isOpenGesture;
    public String fileUrl;
    public String zipPath;
    public String senderIcon;
    public String giftIcon;
    public String senderName;
    public String giftDesc;
    public int playTime;
    /**
     * Separate from the inherited resId; setResourceId writes only this field, so the two can hold
     * different values.
     */
    public int resourceId;
    /** The gift message's tag (AnimationInfo.tag). */
    public String tag;
    /**
     * Sets only the display and gesture fields; resourceId, tag and fileUrl keep their defaults
     * until the setters below are called.
     */
    public FaceGiftModel(String zipPath, String senderIcon, String giftIcon, String senderName, String giftDesc, int playTime, boolean isOpenGesture, int gestureId) {
        this.zipPath = zipPath;
        this.senderIcon = senderIcon;
        this.giftIcon = giftIcon;
        this.senderName = senderName;
        this.giftDesc = giftDesc;
        this.playTime = playTime;
        this.isOpenGesture = isOpenGesture;
        this.gestureId = gestureId;
    }

    /**
     * Returns FaceGiftModel so it chains with setTag and setFileUrl; the inherited GiftParams
     * setters return GiftParams, so put them last in a chain.
     */
    public FaceGiftModel setResourceId(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public FaceGiftModel setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public FaceGiftModel setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
        return this;
    }
}
