/*
 * Makes a TaskExecutor: a fixed pool of size threads whose idle threads, core ones included, end
 * after sixty seconds.
 */
package com.quavatro.cyvozo.base.utils.concurrent;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the app's thread pools.
 */
public final class ExecutorFactory {

	private ExecutorFactory() {
	}

	public static TaskExecutor newThreadPool(int size, ThreadFactory threadFactory) {
		return new TaskExecutor(size, threadFactory);
	}
}
