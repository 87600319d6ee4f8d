package com.quavatro.cyvozo.base.utils.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool of a fixed size, whose idle threads end after a minute.
 */
public class TaskExecutor extends ThreadPoolExecutor {

	public TaskExecutor(int size, ThreadFactory threadFactory) {
		super(size, size, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
		allowCoreThreadTimeOut(true);
	}
}
