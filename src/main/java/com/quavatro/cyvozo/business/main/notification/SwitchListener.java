package com.quavatro.cyvozo.business.main.notification;

import com.quavatro.cyvozo.business.main.notification.model.NotifyUser;

/**
 * A row's live-notification switch was toggled.
 */
public interface SwitchListener {
    void onSwitchChanged(int position, NotifyUser user, boolean on);
}
