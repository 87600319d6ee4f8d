package com.quavatro.cyvozo.base.utils.concurrent.timer;

/**
 * A DelayedTaskRunner for tasks that run again and again.
 */
public class RepeatingTimer extends DelayedTaskRunner {
	public RepeatingTimer() {
		super("RepeatingTimer");
	}
}
