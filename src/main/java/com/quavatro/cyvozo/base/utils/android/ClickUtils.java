package com.quavatro.cyvozo.base.utils.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Drops repeated taps: a click on a target (a view, a dialog, a page...) counts as fast when it
 * comes within the window of the last accepted click on the same target. Only accepted clicks
 * move the target's time, so a run of quick taps lets one through per window.
 */
public final class ClickUtils {
	public static final long DEFAULT_INTERVAL_MS = 500L;

	private static final Map<Object, Long> lastClickTimes = new WeakHashMap<>();

	private ClickUtils() {
	}

	/**
	 * True when the click on target comes less than intervalMs after the last accepted one; else
	 * the click is accepted and its time kept.
	 */
	public static boolean isFastClick(long intervalMs, Object target) {
		Object key = target == null ? ClickUtils.class : target;
		long now = SystemClock.elapsedRealtime();
		synchronized (lastClickTimes) {
			Long last = lastClickTimes.get(key);
			if (last != null && now - last >= 0 && now - last < intervalMs) {
				return true;
			}
			lastClickTimes.put(key, now);
			return false;
		}
	}

	public static boolean isFastClick(Object target) {
		return isFastClick(DEFAULT_INTERVAL_MS, target);
	}

	public static boolean isFastClickWithin(long intervalMs, Object target) {
		return isFastClick(intervalMs, target);
	}

	public static boolean isFastDoubleClick(Object target) {
		return isFastClick(DEFAULT_INTERVAL_MS, target);
	}

	public static boolean isFastDoubleClick(long intervalMs, Object target) {
		return isFastClick(intervalMs, target);
	}

	public static boolean isRepeatedCall(Object target) {
		return isFastClick(DEFAULT_INTERVAL_MS, target);
	}

	public static boolean isValidClick(Object target) {
		return !isFastClick(DEFAULT_INTERVAL_MS, target);
	}

	public static boolean isClickValid(Object target) {
		return !isFastClick(DEFAULT_INTERVAL_MS, target);
	}

	public static boolean isClickAllowed(Object target) {
		return !isFastClick(DEFAULT_INTERVAL_MS, target);
	}

	public static boolean isSingleClick(Object target) {
		return !isFastClick(DEFAULT_INTERVAL_MS, target);
	}

	public static boolean canClick(Object target) {
		return !isFastClick(DEFAULT_INTERVAL_MS, target);
	}

	/**
	 * True when the activity that the dialog lives in is finishing or destroyed.
	 */
	public static boolean isDestroyed(Dialog dialog) {
		if (dialog == null) {
			return true;
		}
		Activity activity = dialog.getOwnerActivity();
		if (activity == null) {
			activity = findActivity(dialog.getContext());
		}
		return activity != null && (activity.isFinishing() || activity.isDestroyed());
	}

	/**
	 * True when the fragment is gone, not added, or its activity is finishing or destroyed.
	 */
	public static boolean isFragmentUnavailable(Fragment fragment) {
		if (fragment == null || !fragment.isAdded() || fragment.isDetached()) {
			return true;
		}
		Activity activity = fragment.getActivity();
		return activity == null || activity.isFinishing() || activity.isDestroyed();
	}

	private static Activity findActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}
}
