package com.cyvozo.gift.continuegift;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.resource.GiftResourceModel;

/**
 * One count of a continuous gift waiting in a banner's queue: the gift, its resource and the
 * combo sequence number the server gave it.
 */
public class ContinueGiftModel {
    public GiftModel giftModel;
    public GiftResourceModel giftResourceModel;
    public int seq;
}
