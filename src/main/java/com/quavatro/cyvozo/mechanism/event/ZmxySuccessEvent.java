package com.quavatro.cyvozo.mechanism.event;

/**
 * Posted when the Zhima credit check passed.
 */
public class ZmxySuccessEvent {
}
