/*
 * Callback that HeadsetDetectReceiver invokes with each plug state value it receives.
 */
package com.quavatro.cyvozo.business.audio.headset;

public interface HeadsetStateListener {
    void onStateChanged(int state);
}
