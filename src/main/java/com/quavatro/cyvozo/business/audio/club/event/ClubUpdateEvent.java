/*
 * Carries no data, so receivers can act only on the event's type.
 */
package com.quavatro.cyvozo.business.audio.club.event;

public class ClubUpdateEvent {
}
