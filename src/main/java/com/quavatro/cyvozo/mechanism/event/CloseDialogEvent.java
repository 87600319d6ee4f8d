package com.quavatro.cyvozo.mechanism.event;

/**
 * Asks the open dialogs of a screen to close.
 */
public class CloseDialogEvent {
}
