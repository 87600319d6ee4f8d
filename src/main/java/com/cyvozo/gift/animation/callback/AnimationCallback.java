package com.cyvozo.gift.animation.callback;

/**
 * Start and finish of a full-screen gift view's animation.
 */
public interface AnimationCallback {
    void onAnimationStart();

    void onAnimationFinish();
}
