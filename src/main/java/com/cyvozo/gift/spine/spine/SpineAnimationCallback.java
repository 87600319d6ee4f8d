package com.cyvozo.gift.spine.spine;

/**
 * Start and end of a gift hint or spine animation.
 */
public interface SpineAnimationCallback {
    void onStart();

    void onEnd();
}
