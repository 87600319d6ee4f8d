package com.cyvozo.gift.spine.spine;

import org.cocos2dx.lib.SpineHeadEntity;

import java.util.List;

/**
 * The view that plays Spine gift animations. SpineController drives it through
 * SpineAnimationViewCallback; the view reports start and end to its SpineAnimationListener.
 */
public interface SpineAnimationView {

    interface SpineAnimationViewCallback {

        /**
         * The one listener of the view; a later call replaces it.
         */
        void setAnimationListener(SpineAnimationListener listener);

        /**
         * Plays the Spine animation unpacked at filePath, with the head pictures put on their
         * bones (heads may be null).
         */
        void playAnimation(String filePath, List<SpineHeadEntity> heads);

        /**
         * Stops the animation that plays; it ends as if it had completed.
         */
        void stopAnimation();

        void pauseAnimation();

        void resumeAnimation();

        /**
         * The view is not used again.
         */
        void releaseAnimation();

        boolean isPlaying();
    }
}
