/*
 * Wraps a GiftMessage in a public field that the constructor sets.
 */
package com.cyvozo.gift.barrage;

import com.cyvozo.gift.util.GiftMessage;

public class BarrageMessageWrapper {

    public GiftMessage message;

    public BarrageMessageWrapper(GiftMessage message) {
        this.message = message;
    }
}
