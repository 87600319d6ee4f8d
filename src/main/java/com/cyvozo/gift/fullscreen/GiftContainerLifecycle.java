/*
 * Marker type that binds gift containers to the PresenterLifecycle callbacks.
 */
package com.cyvozo.gift.fullscreen;

import com.cyvozo.gift.base.PresenterLifecycle;

public interface GiftContainerLifecycle extends PresenterLifecycle {}
