/*
 * Forwards to ThreadUtils, so each getter here hands back the same lazily made pool or thread as
 * the matching ThreadUtils field, and the checks behave exactly as there.
 */
package com.quavatro.cyvozo.base.utils.concurrent;

import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;

/**
 * The shared threads and pools of ThreadUtils, under the names that part of the callers use.
 */
public final class ConcurrentUtils {

	private ConcurrentUtils() {
	}

	public static final ThreadUtils.Lazy<ExecutorService> EXECUTOR = ThreadUtils.executor;

	public static final class ExecutorHolder {
		private ExecutorHolder() {
		}

		public static ExecutorService get() {
			return ThreadUtils.executor.get();
		}
	}

	public static final class DecodeHolder {
		private DecodeHolder() {
		}

		public static ExecutorService get() {
			return ThreadUtils.decodeHolder.get();
		}
	}

	public static final class BackgroundThread {
		private BackgroundThread() {
		}

		public static HandlerThread get() {
			// The nested class of the same name hides the one in the thread package, so the full
			// name is needed; without it, get would call itself.
			return com.quavatro.cyvozo.base.utils.concurrent.thread.BackgroundThread.get();
		}
	}

	public static void prepareThread() {
		ThreadUtils.prepareThread();
	}

	public static void checkWorkerThread() {
		ThreadUtils.checkWorkerThread();
	}
}
