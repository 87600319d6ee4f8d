package com.quavatro.cyvozo.base.utils.concurrent.timer;

/**
 * A task for the timers of this package; see DelayedRunnable.
 */
public abstract class TimerTask2 extends DelayedRunnable {
}
