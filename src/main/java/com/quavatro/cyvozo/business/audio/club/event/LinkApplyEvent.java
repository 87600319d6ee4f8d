package com.quavatro.cyvozo.business.audio.club.event;

/**
 * Posted once the permissions for a mic apply are granted; the stored apply is then sent.
 */
public class LinkApplyEvent {
}
