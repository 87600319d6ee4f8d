/*
 * Last-in-first-out stack over a LinkedList whose head is the top. peek and pop return null on an
 * empty stack instead of throwing, so a stored null looks the same as empty.
 */
package com.quavatro.cyvozo.business.room.roompk.model;

import java.util.Iterator;
import java.util.LinkedList;

public class LinkedStack<E> {
    private LinkedList<E> items = new LinkedList<>();

    public void push(E object) {
        items.addFirst(object);
    }

    public E peek() {
        return isEmpty() ? null : items.getFirst();
    }

    public E pop() {
        return isEmpty() ? null : items.removeFirst();
    }

    public int size() {
        return items.size();
    }

    public Iterator iterator() {
        return items.iterator();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
