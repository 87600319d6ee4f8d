/*
 * Supplies wall-clock time in milliseconds through a singleton whose volatile instance tests can
 * reassign, with the change seen by all threads.
 */
package com.quavatro.cyvozo.common.functional;

import android.support.annotation.VisibleForTesting;

public class Clock {

    private Clock() {

    }

    public static Clock getInstance() {
        return instance;
    }

    public  long now() {
        return System.currentTimeMillis();
    }

    @VisibleForTesting
    public volatile static Clock instance = new Clock();


}
