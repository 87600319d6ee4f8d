/*
 * Abstract base for message listeners that handle share results for an audio room fragment. It
 * keeps the fragment and a platform name, which is empty by default; onShareResult is an empty
 * hook for subclasses to override.
 */
package com.quavatro.cyvozo.business.audio.share;

import com.quavatro.cyvozo.business.audio.base.AudioLiveRoomBaseFragment;
import com.quavatro.cyvozo.mechanism.event.MessageListener;

public abstract class AudioRoomShareListener implements MessageListener {

    protected AudioLiveRoomBaseFragment fragment;
    public String platformName = "";

    public AudioRoomShareListener(AudioLiveRoomBaseFragment fragment) {
        this.fragment = fragment;
    }

    protected void onShareResult(String platform, String errmsg, String status) {
    }
}
