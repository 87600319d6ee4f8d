package com.quavatro.cyvozo.business.room.bottomvp;

import java.util.LinkedList;

/**
 * The newest item stands first; pop drops the oldest one.
 */
public class ObjectStack {
    private final LinkedList items = new LinkedList();

    public void push(Object item) {
        items.addFirst(item);
    }

    public Object pop() {
        return items.isEmpty() ? null : items.removeLast();
    }

    public LinkedList getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
