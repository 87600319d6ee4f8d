package com.quavatro.cyvozo.business.room.roompk.ui.view.gift;

/**
 * The PK gift container as the room's decor view drives it: it loads an animation and reports
 * when it is ready to start and when it has finished.
 */
public interface GiftContainerView {

    interface GiftPlayCallback {
        /**
         * The animation is loaded; playback starts when the container is told to start it.
         */
        void onReady();

        /**
         * Playback ended; false when the file was missing or could not be parsed.
         */
        void onFinished(boolean isFinish);
    }
}
