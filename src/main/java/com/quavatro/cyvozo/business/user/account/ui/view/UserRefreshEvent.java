package com.quavatro.cyvozo.business.user.account.ui.view;

/**
 * Asks the user page to load the user again.
 */
public class UserRefreshEvent {
    private final boolean refresh;

    public UserRefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean shouldRefresh() {
        return refresh;
    }
}
