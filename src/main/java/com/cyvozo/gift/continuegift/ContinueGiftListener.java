package com.cyvozo.gift.continuegift;

/**
 * What a continuous-gift channel tells its container: it started or stopped playing, and its
 * banner ended.
 */
public interface ContinueGiftListener {
    void onPlayChanged(boolean play);

    void onChannelEnd();
}
