package com.quavatro.cyvozo.business.audio.club.event;

/**
 * Posted when the audio room's required permissions have been granted.
 */
public class AudioPermissionGrantedEvent {
}
