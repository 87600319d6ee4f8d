/*
 * Process-wide singleton that fades one status bar view in and out by animating its alpha. Callers
 * register the view first. show and hide do nothing until then and after reset, which cancels any
 * running fade and drops the view reference.
 */
package com.quavatro.cyvozo.business.main.ui;

import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;

import com.quavatro.cyvozo.base.ui.statusbar.StatusBarView;

public class StatusBarAnimator {
    private StatusBarView statusBarView;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    private static StatusBarAnimator INSTANCE = new StatusBarAnimator();

    private StatusBarAnimator() {
    }

    public static StatusBarAnimator getInstance() {
        return INSTANCE;
    }

    public void setStatusBarView(StatusBarView statusBarView) {
        this.statusBarView = statusBarView;
    }

    public void reset() {
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }

        hideAnimator = null;
        showAnimator = null;
        statusBarView = null;
    }

    /**
     * Skipped when a show fade is already running or the alpha is already 1. Otherwise a 100 ms
     * linear fade always starts from 0, so a bar at 0.5 first jumps to 0.
     */
    public void showStatusBar() {
        if (statusBarView != null
                && (showAnimator == null || !showAnimator.isRunning())
                && statusBarView.getAlpha() != 1.0f) {
            showAnimator = ObjectAnimator.ofFloat(statusBarView, "alpha", 0.0f, 1.0f);
            showAnimator.setInterpolator(new LinearInterpolator());
            showAnimator.setDuration(100).start();
        }
    }

    /**
     * The same guards in reverse: skipped when a hide fade is running or the alpha is already 0,
     * and the fade always starts from 1.
     */
    public void hideStatusBar() {
        if (statusBarView != null
                && (hideAnimator == null || !hideAnimator.isRunning())
                && statusBarView.getAlpha() != 0.0f) {
            hideAnimator = ObjectAnimator.ofFloat(statusBarView, "alpha", 1.0f, 0.0f);
            hideAnimator.setInterpolator(new LinearInterpolator());
            hideAnimator.setDuration(100).start();
        }
    }
}
