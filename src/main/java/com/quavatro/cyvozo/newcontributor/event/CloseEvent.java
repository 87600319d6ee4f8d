package com.quavatro.cyvozo.newcontributor.event;

/**
 * Closes the open contributor list pages.
 */
public class CloseEvent {
}
