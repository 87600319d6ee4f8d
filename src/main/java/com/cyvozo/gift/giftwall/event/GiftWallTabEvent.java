package com.cyvozo.gift.giftwall.event;

/**
 * The gift wall switched its tab: the audio room tracks it.
 */
public class GiftWallTabEvent {
    public int tab;

    public GiftWallTabEvent(int tab) {
        this.tab = tab;
    }
}
