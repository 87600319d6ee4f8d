/*
 * Event carrying whether the footer should be visible, in its public visible field.
 */
package com.quavatro.cyvozo.business.main.home.ui.event;

public class FooterVisibleEvent {
    public boolean visible;

    public FooterVisibleEvent(boolean show) {
        visible = show;
    }
}
