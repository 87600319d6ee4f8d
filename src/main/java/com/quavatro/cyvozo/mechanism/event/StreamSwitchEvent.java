package com.quavatro.cyvozo.mechanism.event;

/**
 * Asks the player to switch to another stream url, when enabled.
 */
public class StreamSwitchEvent {
    public String url;
    public boolean enabled;

    public StreamSwitchEvent() {
    }

    public StreamSwitchEvent(String url, boolean enabled) {
        this.url = url;
        this.enabled = enabled;
    }
}
