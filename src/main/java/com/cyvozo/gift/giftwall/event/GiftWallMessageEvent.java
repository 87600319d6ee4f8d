/*
 * Carries one optional message string, null unless the sender assigns it.
 */
package com.cyvozo.gift.giftwall.event;

public class GiftWallMessageEvent {

    public String message = null;

    public GiftWallMessageEvent() {
    }
}
