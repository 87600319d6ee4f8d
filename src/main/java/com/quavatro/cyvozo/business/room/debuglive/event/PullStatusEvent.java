/*
 * Marker event type with no fields; only its class identifies it to subscribers.
 */
package com.quavatro.cyvozo.business.room.debuglive.event;

public class PullStatusEvent {
}
