package com.quavatro.cyvozo.business.audio.club.event;

/**
 * Posted when the record permission for speaking on the mic has been granted.
 */
public class VoicePermissionGrantedEvent {
}
