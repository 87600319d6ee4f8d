package com.quavatro.cyvozo.business.audio.club.event;

/**
 * Posted when the mic apply list changed; listeners reload it.
 */
public class LinkApplyUpdateEvent {
}
