package com.quavatro.cyvozo.mechanism.event;

/**
 * Carries a linked mic's stream address; poll tells that it came from polling.
 */
public class LinkStreamAddrEvent {
    public final String addr;
    public final boolean poll;

    public LinkStreamAddrEvent(String addr, boolean poll) {
        this.addr = addr;
        this.poll = poll;
    }
}
