/*
 * Callback with a single method that receives an int state value.
 */
package com.quavatro.cyvozo.business.audio.headset;

public interface HeadsetChangedListener {
    void onStateChanged(int state);
}
