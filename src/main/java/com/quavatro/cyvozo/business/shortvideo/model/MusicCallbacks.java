/*
 * Holds a single-method listener that reports a boolean outcome.
 */
package com.quavatro.cyvozo.business.shortvideo.model;

public class MusicCallbacks {
    public interface Listener {
        void onResult(boolean result);
    }
}
