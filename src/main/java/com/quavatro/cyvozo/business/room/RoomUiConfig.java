package com.quavatro.cyvozo.business.room;

/**
 * The window set-up of the room screens, as the audio room reads it.
 */
public class RoomUiConfig {

    public static boolean isImmersive() {
        return RoomConfig.isImmersive();
    }
}
