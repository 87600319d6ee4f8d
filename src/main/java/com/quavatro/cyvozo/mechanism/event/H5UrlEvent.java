/*
 * Carries a single H5 URL string in a public field.
 */
package com.quavatro.cyvozo.mechanism.event;

public class H5UrlEvent {
    public String h5Url;

    public H5UrlEvent(String h5Url) {
        this.h5Url = h5Url;

    }
}
