package com.quavatro.cyvozo.base.utils.rx;

import com.quavatro.cyvozo.base.utils.log.Logger;

import rx.functions.Action1;
import rx.plugins.RxJavaHooks;

/**
 * Sets RxJava's global hooks once at start: an error that no subscriber takes is logged and
 * recorded instead of going to the thread's uncaught handler.
 */
public final class RxInitializer {

	private static volatile boolean initialized;

	private RxInitializer() {
	}

	public static synchronized void init() {
		if (initialized) {
			return;
		}
		RxJavaHooks.setOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				Logger.errorRecord(true, "<rx> undelivered error", throwable);
			}
		});
		initialized = true;
	}
}
