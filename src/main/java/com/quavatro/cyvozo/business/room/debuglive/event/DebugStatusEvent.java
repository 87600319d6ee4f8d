package com.quavatro.cyvozo.business.room.debuglive.event;

/**
 * A change of the debug stream status, for the debug panel.
 */
public class DebugStatusEvent {
}
