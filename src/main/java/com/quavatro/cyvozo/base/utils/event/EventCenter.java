package com.quavatro.cyvozo.base.utils.event;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.AppContexts;

/**
 * Named values shared across the app and kept on the device (in SharedPreferences): flags that
 * say whether something is on, and whole-number channels.
 */
public final class EventCenter {
	static final String PREFS_NAME = "inke_event_center";

	private EventCenter() {
	}

	static SharedPreferences prefs() {
		return AppContexts.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static final class FlagValue {
		private final String key;
		private final boolean defaultValue;

		FlagValue(String key, boolean defaultValue) {
			this.key = key;
			this.defaultValue = defaultValue;
		}

		public boolean get() {
			return prefs().getBoolean(key, defaultValue);
		}

		public void set(boolean value) {
			prefs().edit().putBoolean(key, value).apply();
		}
	}

	public static final class EventChannel {
		private final String key;
		private final int defaultValue;

		EventChannel(String key, int defaultValue) {
			this.key = key;
			this.defaultValue = defaultValue;
		}

		public int get() {
			return prefs().getInt(key, defaultValue);
		}

		public void set(int value) {
			prefs().edit().putInt(key, value).apply();
		}
	}

	public static FlagValue flag(String key, boolean defaultValue) {
		return new FlagValue(key, defaultValue);
	}

	public static EventChannel getChannel(String key, int defaultValue) {
		return new EventChannel(key, defaultValue);
	}
}
