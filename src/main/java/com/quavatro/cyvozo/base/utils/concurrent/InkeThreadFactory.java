package com.quavatro.cyvozo.base.utils.concurrent;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named prefix + a running number, run at the given android.os.Process priority
 * (e.g. THREAD_PRIORITY_BACKGROUND, 10), as daemons or not.
 */
public class InkeThreadFactory implements ThreadFactory {
	private final String namePrefix;
	private final int priority;
	private final boolean daemon;
	private final AtomicInteger count = new AtomicInteger(1);

	public InkeThreadFactory(String namePrefix, int priority, boolean daemon) {
		this.namePrefix = namePrefix;
		this.priority = priority;
		this.daemon = daemon;
	}

	@Override
	public Thread newThread(final Runnable runnable) {
		Runnable withPriority = new Runnable() {
			@Override
			public void run() {
				try {
					Process.setThreadPriority(priority);
				} catch (Throwable ignored) {
					// Priority is a hint; the work runs anyway.
				}
				runnable.run();
			}
		};
		Thread thread = new Thread(withPriority, namePrefix + count.getAndIncrement());
		thread.setDaemon(daemon);
		return thread;
	}
}
