package com.quavatro.cyvozo.mechanism.red.dot.view;

/**
 * A red dot attached to a view: show it, or hide it (with the burst animation when animate is
 * true).
 */
public interface RedDotCallback {
    void show();

    void hide(boolean animate);
}
