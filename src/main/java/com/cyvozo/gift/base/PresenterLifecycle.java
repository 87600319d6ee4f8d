/*
 * Four lifecycle calls that a presenter implements so its owner can drive it.
 */
package com.cyvozo.gift.base;

public interface PresenterLifecycle {
    void release();
    void pause();
    void stop();
    void resume();
}
