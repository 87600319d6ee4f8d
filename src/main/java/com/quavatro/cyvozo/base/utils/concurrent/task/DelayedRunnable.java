package com.quavatro.cyvozo.base.utils.concurrent.task;

import java.util.concurrent.Future;

/**
 * A task for DelayedTaskRunner (a Runnable it can cancel). cancel stops its later runs (a run already going finishes).
 */
public abstract class DelayedRunnable implements Runnable {
	private volatile boolean cancelled;
	private volatile Future<?> future;

	void attach(Future<?> future) {
		this.future = future;
		this.cancelled = false;
	}

	/**
	 * Returns true when this call stopped a scheduled run.
	 */
	public boolean cancel() {
		boolean wasScheduled = !cancelled && future != null && !future.isDone();
		cancelled = true;
		Future<?> f = future;
		if (f != null) {
			f.cancel(false);
		}
		return wasScheduled;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	void runIfActive() {
		if (!cancelled) {
			run();
		}
	}
}
