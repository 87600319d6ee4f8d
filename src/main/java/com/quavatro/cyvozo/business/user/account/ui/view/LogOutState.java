/*
 * Immutable holder for one boolean logout flag, set at construction and read-only afterwards.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

public class LogOutState {

    private final boolean logOut;

    public LogOutState(boolean isLogOut) {
        logOut = isLogOut;
    }

    public boolean isLogOut() {
        return logOut;
    }
}
