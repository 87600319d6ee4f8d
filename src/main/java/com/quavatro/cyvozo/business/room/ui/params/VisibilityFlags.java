/*
 * Two public booleans, visible and enabled, false until set.
 */
package com.quavatro.cyvozo.business.room.ui.params;

public class VisibilityFlags {
    public boolean visible;
    public boolean enabled;
}
