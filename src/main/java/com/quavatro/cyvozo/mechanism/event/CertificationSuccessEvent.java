package com.quavatro.cyvozo.mechanism.event;

/**
 * Posted when the web page reports that the real-name certification passed.
 */
public class CertificationSuccessEvent {
}
