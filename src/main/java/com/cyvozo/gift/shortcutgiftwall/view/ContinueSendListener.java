/*
 * CircleProgress reports its countdown starting, stopping and timing out through these callbacks.
 */
package com.cyvozo.gift.shortcutgiftwall.view;

public interface ContinueSendListener {
    void onContinueStart();
    void onContinueStop();
    void onContinueTimeout();
}
