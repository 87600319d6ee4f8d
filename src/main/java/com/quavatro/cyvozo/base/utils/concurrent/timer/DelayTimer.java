package com.quavatro.cyvozo.base.utils.concurrent.timer;

/**
 * A DelayedTaskRunner for tasks that run once after a delay.
 */
public class DelayTimer extends DelayedTaskRunner {
	public DelayTimer() {
		super("DelayTimer");
	}
}
