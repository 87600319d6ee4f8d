package com.quavatro.cyvozo.base.utils.android;

/**
 * Drops repeated taps on the same target, with a 1000 ms window unless one is given; the rule
 * is ClickUtils'.
 */
public final class ClickFilter {
	public static final long DEFAULT_INTERVAL_MS = 1000L;

	private ClickFilter() {
	}

	public static boolean isFastClick(Object target) {
		return ClickUtils.isFastClick(DEFAULT_INTERVAL_MS, target);
	}

	public static boolean isFastClick(long intervalMs, Object target) {
		return ClickUtils.isFastClick(intervalMs, target);
	}

	public static boolean isNotFastClick(Object target) {
		return !ClickUtils.isFastClick(DEFAULT_INTERVAL_MS, target);
	}
}
