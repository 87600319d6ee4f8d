package com.quavatro.cyvozo.base.utils.concurrent.thread;

import android.os.HandlerThread;
import android.os.Process;

/**
 * One shared HandlerThread at background priority, started on first use, for work posted
 * through a Handler on its looper.
 */
public final class BackgroundThread {
	private static HandlerThread thread;

	private BackgroundThread() {
	}

	public static synchronized HandlerThread get() {
		if (thread == null) {
			thread = new HandlerThread("BackgroundThread", Process.THREAD_PRIORITY_BACKGROUND);
			thread.start();
		}
		return thread;
	}
}
