package com.quavatro.cyvozo.base.utils.concurrent.timer;

/**
 * The runner of concurrent.task (tasks after a delay, once or again and again, on a thread of its
 * own), under the name that this package's callers import.
 */
public class DelayedTaskRunner extends com.quavatro.cyvozo.base.utils.concurrent.task.DelayedTaskRunner {

	public DelayedTaskRunner() {
		super("DelayedTaskRunner");
	}

	public DelayedTaskRunner(String threadName) {
		super(threadName);
	}
}
