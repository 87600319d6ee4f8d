package com.cyvozo.gift.giftwall.event;

/**
 * Asks the gift wall to reload the bag. A code of -2 means the bag held too few of the gift.
 */
public class BagCheckEvent {
    public int code;

    public BagCheckEvent() {
    }

    public BagCheckEvent(int code) {
        this.code = code;
    }
}
