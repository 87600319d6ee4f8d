/*
 * Slot type plus container, handed by CommercialDelegate to attachContinueGift.
 */
package com.cyvozo.gift.delegate.event;

import android.view.ViewGroup;

public class EventSlot {

    public int slotType;
    public ViewGroup container;
}
