package com.cyvozo.gift.spine.spine;

/**
 * Start and end of one spine or SVGA gift animation, as its view reports them.
 */
public interface SpineAnimationListener {
    void onAnimationStart();

    void onAnimationEnd();
}
