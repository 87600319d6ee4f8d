package com.quavatro.cyvozo.business.audio.club.event;

/**
 * Posted once the permissions are granted for a mic the host agreed; the agree is then sent.
 */
public class ClubAgreeEvent {
}
