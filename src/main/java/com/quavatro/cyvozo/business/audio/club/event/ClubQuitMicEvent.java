package com.quavatro.cyvozo.business.audio.club.event;

/**
 * Asks the club room to take the current user off the mic.
 */
public class ClubQuitMicEvent {
}
