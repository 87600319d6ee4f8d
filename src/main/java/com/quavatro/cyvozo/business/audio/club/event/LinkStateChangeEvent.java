/*
 * Event carrying the previous and current link state; isConnected is true only when the current
 * state is 2.
 */
package com.quavatro.cyvozo.business.audio.club.event;

public class LinkStateChangeEvent {
    public final int previousState;
    public final int currentState;

    public LinkStateChangeEvent(int pState, int cState) {
        this.previousState = pState;
        this.currentState = cState;
    }

    public boolean isConnected() {
        return currentState == 2;
    }
}
