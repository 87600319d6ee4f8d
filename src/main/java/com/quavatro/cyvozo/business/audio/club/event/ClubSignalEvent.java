/*
 * Field-less marker event; receiving its type is the whole signal.
 */
package com.quavatro.cyvozo.business.audio.club.event;

public class ClubSignalEvent {
}
