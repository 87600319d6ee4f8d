/*
 * Pairs a string type with an enable flag, both public fields set together.
 */
package com.quavatro.cyvozo.mechanism.event;

public class TypeToggleEvent {
    public String type;
    public boolean enable;

    public TypeToggleEvent(String type, boolean enable) {
        this.type = type;
        this.enable = enable;
    }
}
