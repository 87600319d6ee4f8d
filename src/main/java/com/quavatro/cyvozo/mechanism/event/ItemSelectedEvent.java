/*
 * Carries one public int item id, set by the constructor.
 */
package com.quavatro.cyvozo.mechanism.event;

public class ItemSelectedEvent {
    public int itemId;

    public ItemSelectedEvent(int item_id) {
        itemId = item_id;
    }

}
