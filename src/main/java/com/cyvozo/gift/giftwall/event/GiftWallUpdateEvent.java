/*
 * Carries title, content and subtitle strings, all three null until assigned.
 */
package com.cyvozo.gift.giftwall.event;

public class GiftWallUpdateEvent {

    public String title = null;
    public String content;
    public String subtitle = null;

    public GiftWallUpdateEvent() {
    }
}
