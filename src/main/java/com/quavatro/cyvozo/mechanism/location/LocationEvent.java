package com.quavatro.cyvozo.mechanism.location;

/**
 * Posted when a new location was found.
 */
public class LocationEvent {
}
