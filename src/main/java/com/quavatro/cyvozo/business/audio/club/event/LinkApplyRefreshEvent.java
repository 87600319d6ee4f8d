package com.quavatro.cyvozo.business.audio.club.event;

/**
 * Asks the mic apply list to reload.
 */
public class LinkApplyRefreshEvent {
}
