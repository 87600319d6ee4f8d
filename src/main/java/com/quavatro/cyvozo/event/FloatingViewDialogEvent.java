package com.quavatro.cyvozo.event;

/**
 * Asks the floating room window to show message in a count-down dialog.
 */
public class FloatingViewDialogEvent {

    public final String message;

    public FloatingViewDialogEvent(String message) {
        this.message = message;
    }
}
