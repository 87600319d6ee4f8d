/*
 * Event carrying whether the header should be visible, in its public visible field.
 */
package com.quavatro.cyvozo.business.main.home.ui.event;

public class HeaderVisibleEvent {
    public boolean visible;

    public HeaderVisibleEvent(boolean show) {
        visible = show;
    }
}
