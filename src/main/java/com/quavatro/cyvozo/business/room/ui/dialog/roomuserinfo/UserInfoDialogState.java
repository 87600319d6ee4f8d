/*
 * Holds one shared boolean that callers set and read to track whether a dialog is showing.
 * getInstance returns the single instance, which the nested holder class creates on first access.
 */
package com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo;

public class UserInfoDialogState {

    private UserInfoDialogState() {
    }

    private static class SingletonHolder {
        private static final UserInfoDialogState INSTANCE = new UserInfoDialogState();
    }

    private boolean dialogShowing = false;

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    public void setDialogShowing(boolean showing) {
        this.dialogShowing = showing;
    }

    private static UserInfoDialogState INSTANCE = null;

    public static UserInfoDialogState getInstance() {
        return (INSTANCE == null) ? SingletonHolder.INSTANCE : INSTANCE;
    }

}
