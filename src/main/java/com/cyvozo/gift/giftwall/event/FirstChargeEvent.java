/*
 * Carries the isFirst int that PayChargeManager posts after a successful first-charge response.
 */
package com.cyvozo.gift.giftwall.event;

public class FirstChargeEvent {
    public int isFirst;

    public FirstChargeEvent(int isFirst) {
        this.isFirst = isFirst;
    }
}
