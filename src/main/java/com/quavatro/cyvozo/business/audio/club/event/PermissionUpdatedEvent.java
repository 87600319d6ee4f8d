package com.quavatro.cyvozo.business.audio.club.event;

/**
 * Posted after the club permissions of the current user have been stored.
 */
public class PermissionUpdatedEvent {
}
