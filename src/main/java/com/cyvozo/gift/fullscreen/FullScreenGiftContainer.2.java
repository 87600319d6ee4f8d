package com.cyvozo.gift.fullscreen;

import com.cyvozo.gift.base.PresenterLifecycle;

/**
 * Adds nothing beyond the PresenterLifecycle methods the presenter implements.
 */
public interface FullScreenGiftContainer extends PresenterLifecycle {

}
