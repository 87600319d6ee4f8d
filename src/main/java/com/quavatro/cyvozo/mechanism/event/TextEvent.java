/*
 * Holds one public text string, null until a caller sets it.
 */
package com.quavatro.cyvozo.mechanism.event;

public class TextEvent {
    public String text;
}
