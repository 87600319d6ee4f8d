package com.cyvozo.gift.giftwall.delegate.model.manager;

/**
 * Mutable holder of the live id, live uid and wall type that GiftWallManager.fetchGiftList reads
 * to choose and fill its requests.
 */
public class GiftWallNetParam {

    public String liveId;
    public int liveUid;
    public String giftWallType;

    public GiftWallNetParam(String liveId, int liveUid, String giftWallType) {
        this.liveId = liveId;
        this.liveUid = liveUid;
        this.giftWallType = giftWallType;
    }
}
