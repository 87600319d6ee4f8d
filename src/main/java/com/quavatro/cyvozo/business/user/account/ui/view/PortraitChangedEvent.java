package com.quavatro.cyvozo.business.user.account.ui.view;

/**
 * Posted when the user's portrait was uploaded: its new address.
 */
public class PortraitChangedEvent {
    public final String portrait;

    public PortraitChangedEvent(String portrait) {
        this.portrait = portrait;
    }
}
