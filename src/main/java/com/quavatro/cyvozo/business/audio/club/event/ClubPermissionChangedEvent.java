package com.quavatro.cyvozo.business.audio.club.event;

/**
 * Posted when the club's permission for the current user changed.
 */
public class ClubPermissionChangedEvent {
}
