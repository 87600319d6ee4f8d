/*
 * Keeps one app-wide holder for the status bar view and its color and alpha animators. release
 * cancels any running animator and then drops every reference, so the static instance does not
 * keep a released view alive.
 */
package com.quavatro.cyvozo.business.main.ui;

import android.animation.ObjectAnimator;

import com.quavatro.cyvozo.base.ui.statusbar.StatusBarView;

/**
 * 状态栏管理类。
 */
public class StatusBarManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static StatusBarManager instance = new StatusBarManager();
    private StatusBarView statusBarView;
    private ObjectAnimator colorAnimator;
    private ObjectAnimator alphaAnimator;

    private StatusBarManager() {
    }

    public static StatusBarManager getInstance() {
        return instance;
    }

    public void setStatusBarView(StatusBarView statusBarView) {
        this.statusBarView = statusBarView;
    }

    public void release() {
        if (colorAnimator != null && colorAnimator.isRunning()) {
            colorAnimator.cancel();
        }
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }
        alphaAnimator = null;
        colorAnimator = null;
        statusBarView = null;
    }
}
