package com.quavatro.cyvozo.mechanism.player;

import android.app.Activity;

import com.quavatro.meelivevideo.VideoManager;

/**
 * CameraSwitcher under the name the create-room screen uses.
 */
public final class PlayerHelper {
    private PlayerHelper() {
    }

    public static void switchCamera(Activity activity, VideoManager videoManager) {
        CameraSwitcher.switchCamera(activity, videoManager);
    }
}
