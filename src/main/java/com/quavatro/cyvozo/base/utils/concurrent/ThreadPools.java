/*
 * Forwards to ExecutorUtils.newFixedExecutor, so both names give the same kind of fixed pool.
 */
package com.quavatro.cyvozo.base.utils.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * See ExecutorUtils.
 */
public final class ThreadPools {

	private ThreadPools() {
	}

	public static ExecutorService newFixed(int size, ThreadFactory threadFactory) {
		return ExecutorUtils.newFixedExecutor(size, threadFactory);
	}
}
