/*
 * Event carrying one URI string, stored exactly as passed in.
 */
package com.quavatro.cyvozo.business.imchat.event;

public class UriEvent {
    public String uri;

    public UriEvent(String uri) {
        this.uri = uri;
    }
}
