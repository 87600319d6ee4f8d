package com.quavatro.cyvozo.base.utils.concurrent;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.concurrent.thread.BackgroundThread;

import java.util.concurrent.ExecutorService;

/**
 * The app's shared threads and pools, each made on first use, and checks of the thread that
 * code runs on.
 */
public final class ThreadUtils {

	private ThreadUtils() {
	}

	/**
	 * Gives one value, made by create on the first get.
	 */
	public abstract static class Lazy<T> {
		private volatile T value;

		protected abstract T create();

		public final T get() {
			T result = value;
			if (result == null) {
				synchronized (this) {
					result = value;
					if (result == null) {
						result = create();
						value = result;
					}
				}
			}
			return result;
		}
	}

	/**
	 * The pool for I/O and other background work.
	 */
	public static final Lazy<ExecutorService> executor = new Lazy<ExecutorService>() {
		@Override
		protected ExecutorService create() {
			int size = Math.max(4, Runtime.getRuntime().availableProcessors() * 2);
			return ExecutorUtils.newFixedExecutor(size,
					new InkeThreadFactory("Inke-Io-", Process.THREAD_PRIORITY_BACKGROUND, true));
		}
	};

	public static final Lazy<ExecutorService> executorHolder = executor;
	public static final Lazy<ExecutorService> EXECUTOR_SUPPLIER = executor;
	public static final Lazy<ExecutorService> backgroundExecutor = executor;

	/**
	 * The pool for decoding (images and the like), one thread per processor.
	 */
	public static final Lazy<ExecutorService> decodeHolder = new Lazy<ExecutorService>() {
		@Override
		protected ExecutorService create() {
			int size = Math.max(2, Runtime.getRuntime().availableProcessors());
			return ExecutorUtils.newFixedExecutor(size,
					new InkeThreadFactory("Inke-Decode-", Process.THREAD_PRIORITY_BACKGROUND, true));
		}
	};

	/**
	 * The shared background HandlerThread (BackgroundThread).
	 */
	public static final Lazy<HandlerThread> handlerThread = new Lazy<HandlerThread>() {
		@Override
		protected HandlerThread create() {
			return BackgroundThread.get();
		}
	};

	public static final Lazy<HandlerThread> looperThread = handlerThread;

	/**
	 * Lowers the calling thread to background priority, for work started on a worker thread.
	 */
	public static void prepareThread() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
	}

	public static void prepareWorkerThread() {
		prepareThread();
	}

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * In a debuggable build, fails when called on the main thread.
	 */
	public static void checkWorkerThread() {
		if (isMainThread() && AppContexts.isDebuggable()) {
			throw new IllegalStateException("must not run on the main thread");
		}
	}

	public static void assertWorkerThread() {
		checkWorkerThread();
	}
}
