package com.quavatro.cyvozo.business.main.ui;

/**
 * Lets the hall show one of its dialogs at a time.
 */
public class HallDialogManager {
    private static final HallDialogManager INSTANCE = new HallDialogManager();

    private boolean dialogShowing;

    private HallDialogManager() {
    }

    public static HallDialogManager getInstance() {
        return INSTANCE;
    }

    public boolean canShowDialog() {
        return !dialogShowing;
    }

    public void setDialogShowing(boolean showing) {
        this.dialogShowing = showing;
    }
}
