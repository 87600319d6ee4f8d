/*
 * Has no fields, so delivering one signals nothing beyond its type.
 */
package com.cyvozo.gift.giftwall.event;

public class GiftWallResetEvent {

    public GiftWallResetEvent() {
    }
}
