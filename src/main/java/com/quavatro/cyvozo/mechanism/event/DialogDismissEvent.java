package com.quavatro.cyvozo.mechanism.event;

/**
 * Posted when a dialog was dismissed.
 */
public class DialogDismissEvent {
}
