package com.cyvozo.gift.giftwall.event;

/**
 * A charge was paid: the gift wall and the charge views refresh the balance. channel names the
 * pay channel ("ali", "wx") and orderId the paid order.
 */
public class GiftWallEvent {
    public String channel;
    public String orderId;
}
