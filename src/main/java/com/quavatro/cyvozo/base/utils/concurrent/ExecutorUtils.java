/*
 * Makes pools whose core and maximum size are both size.
 */
package com.quavatro.cyvozo.base.utils.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pools of a fixed size, whose idle threads end after a minute.
 */
public final class ExecutorUtils {

	private ExecutorUtils() {
	}

	public static ExecutorService newFixedExecutor(int size, ThreadFactory threadFactory) {
		ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), threadFactory);
		// Lets even core threads end after sixty seconds idle, so an unused pool keeps no threads;
		// the unbounded queue keeps the pool from growing past size.
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}
}
