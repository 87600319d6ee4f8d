/*
 * Keeps entry events in a capped LinkedList and exposes it as the contract's data source; getItems
 * returns the live list itself, so callers see later additions.
 */
package com.cyvozo.gift.enterroom.cache;

import com.cyvozo.gift.delegate.event.EnterEvent;
import com.cyvozo.gift.enterroom.EnterRoomContract;

import java.util.LinkedList;
import java.util.List;

public class EnterRoomEffectsQueue implements EnterRoomContract.DataSource {
    private final int MAX_SIZE = 200;
    private int size = 0;
    private LinkedList<EnterEvent> events = new LinkedList<EnterEvent>();


    @Override
    public void addItem(EnterEvent enterRoomEffectsEvent) {
        // The check runs before appending, so the list settles at 201 entries: at 201 the tail
        // item is removed, then the new one is added.
        if (size > MAX_SIZE) {
            events.removeLast();
            size--;
        }
        events.add(enterRoomEffectsEvent);
        size++;
    }

    @Override
    public List getItems() {
        return events;
    }

    @Override
    public int getCount() {
        if (events != null) {
            return events.size();
        } else {
            return 0;
        }
    }
}
