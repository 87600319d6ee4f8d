/*
 * Runnable that shows the current splash of its manager when run; manager must be set before run
 * is called.
 */
package com.quavatro.cyvozo.business.commercial.launcher.model;

class ShowCurrentRunnable implements Runnable {
    SplashManager manager;

    ShowCurrentRunnable() {
    }

    @Override
    public void run() {
        this.manager.showCurrent();
    }
}
