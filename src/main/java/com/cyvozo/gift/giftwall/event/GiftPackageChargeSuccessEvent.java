package com.cyvozo.gift.giftwall.event;

/**
 * A charge paid for a gift package; channel names the pay channel ("ali", "wx").
 */
public class GiftPackageChargeSuccessEvent {
    public String channel;
}
