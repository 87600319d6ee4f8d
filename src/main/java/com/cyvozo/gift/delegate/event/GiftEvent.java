/*
 * A mutable holder with a single public int field and no constructor.
 */
package com.cyvozo.gift.delegate.event;

public class GiftEvent {
    /**
     * 礼物的连送类型
     */
    public int type;
}
