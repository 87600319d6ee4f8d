package com.quavatro.cyvozo.business.main.ui;

/**
 * Whether an operation dialog is on screen, so that a second one is not stacked on it.
 */
public class OperationDialogState {
    private static final OperationDialogState INSTANCE = new OperationDialogState();

    private boolean showing;

    private OperationDialogState() {
    }

    public static OperationDialogState getInstance() {
        return INSTANCE;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }
}
