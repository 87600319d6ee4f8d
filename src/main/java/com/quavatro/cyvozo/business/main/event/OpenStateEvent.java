/*
 * Event carrying an open boolean, posted when feed-notify settings are applied.
 */
package com.quavatro.cyvozo.business.main.event;

public class OpenStateEvent {
    public boolean open;

    public OpenStateEvent(boolean open) {
        this.open = open;
    }

    public boolean getOpen() {
        return open;
    }
}
