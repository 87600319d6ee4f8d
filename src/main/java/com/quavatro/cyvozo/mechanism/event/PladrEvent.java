package com.quavatro.cyvozo.mechanism.event;

/**
 * Carries an audio link's stream address; isSender tells that this side sends it.
 */
public class PladrEvent {
    public final String addr;
    public final boolean isSender;

    public PladrEvent(String addr, boolean isSender) {
        this.addr = addr;
        this.isSender = isSender;
    }
}
