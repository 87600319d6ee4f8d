package com.quavatro.cyvozo.base.utils.concurrent.delay;

/**
 * The runner of concurrent.task, under the name that this package's callers import, with the
 * one-shot calls named as they call them.
 */
public class DelayedTaskRunner extends com.quavatro.cyvozo.base.utils.concurrent.task.DelayedTaskRunner {

	public void runDelayed(Runnable task, long delayMs) {
		schedule(task, delayMs);
	}

	public void postDelayed(Runnable task, long delayMs) {
		schedule(task, delayMs);
	}
}
