/*
 * Two public booleans, enabled and visible, both false by default.
 */
package com.quavatro.cyvozo.business.room.ui.params;

public class ViewFlags {
    public boolean enabled;
    public boolean visible;
}
