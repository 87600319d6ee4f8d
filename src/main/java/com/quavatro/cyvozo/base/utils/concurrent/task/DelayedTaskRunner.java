package com.quavatro.cyvozo.base.utils.concurrent.task;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks after a delay, once or again and again, on one background thread of its own (like
 * java.util.Timer). cancel stops every task given so far; a later schedule starts a new thread.
 */
public class DelayedTaskRunner {
	private final String threadName;
	private ScheduledThreadPoolExecutor executor;

	public DelayedTaskRunner() {
		this("DelayedTaskRunner");
	}

	public DelayedTaskRunner(String threadName) {
		this.threadName = threadName;
	}

	private synchronized ScheduledExecutorService executor() {
		if (executor == null) {
			executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, threadName);
					thread.setDaemon(true);
					return thread;
				}
			});
			executor.setRemoveOnCancelPolicy(true);
		}
		return executor;
	}

	private static Runnable wrap(final Runnable task) {
		return new Runnable() {
			@Override
			public void run() {
				if (task instanceof DelayedRunnable) {
					((DelayedRunnable) task).runIfActive();
				} else {
					task.run();
				}
			}
		};
	}

	/**
	 * Runs task once, delayMs from now.
	 */
	public synchronized void schedule(Runnable task, long delayMs) {
		if (task instanceof DelayedRunnable) {
			((DelayedRunnable) task).attach(null);
		}
		Future<?> future = executor().schedule(wrap(task), Math.max(0L, delayMs), TimeUnit.MILLISECONDS);
		if (task instanceof DelayedRunnable) {
			((DelayedRunnable) task).attach(future);
		}
	}

	/**
	 * Runs task delayMs from now, then again periodMs after each run ends.
	 */
	public synchronized void schedule(Runnable task, long delayMs, long periodMs) {
		if (periodMs <= 0) {
			throw new IllegalArgumentException("Non-positive period.");
		}
		if (task instanceof DelayedRunnable) {
			((DelayedRunnable) task).attach(null);
		}
		Future<?> future = executor().scheduleWithFixedDelay(wrap(task), Math.max(0L, delayMs), periodMs,
				TimeUnit.MILLISECONDS);
		if (task instanceof DelayedRunnable) {
			((DelayedRunnable) task).attach(future);
		}
	}

	public void start(Runnable task, long delayMs, long periodMs) {
		schedule(task, delayMs, periodMs);
	}

	/**
	 * Stops every task of this runner and its thread.
	 */
	public synchronized void cancel() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	public void shutdown() {
		cancel();
	}
}
