/*
 * Holds one public integer value, 0 until a caller sets it.
 */
package com.quavatro.cyvozo.mechanism.event;

public class ValueEvent {
    public int value;
}
