package com.quavatro.cyvozo.business.audio.club.event;

/**
 * Posted when the club's mic link changed.
 */
public class ClubLinkChangedEvent {
}
