package com.quavatro.cyvozo.base.utils.concurrent.delay;

/**
 * The task of concurrent.task, under the name that this package's callers import.
 */
public abstract class DelayedRunnable extends com.quavatro.cyvozo.base.utils.concurrent.task.DelayedRunnable {
}
