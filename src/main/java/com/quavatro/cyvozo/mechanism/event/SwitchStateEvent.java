/*
 * Holds one public on flag, false until a caller sets it.
 */
package com.quavatro.cyvozo.mechanism.event;

public class SwitchStateEvent {
    public boolean on;
}
