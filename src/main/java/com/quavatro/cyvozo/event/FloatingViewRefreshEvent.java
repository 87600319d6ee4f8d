package com.quavatro.cyvozo.event;

/**
 * Asks the floating room window to settle again at its edge.
 */
public class FloatingViewRefreshEvent {
}
