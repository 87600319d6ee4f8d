package com.quavatro.cyvozo.base.utils.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.guava.Supplier2;

/**
 * Named values kept on the device in one SharedPreferences file (the one base.utils.event's
 * EventCenter uses too, so one key reads the same there): true/false flags, whole numbers, long
 * numbers and texts. Each handle reads the stored value, or its default while nothing is stored,
 * and writes at once.
 */
public class EventCenter {
	static final String PREFS_NAME = "inke_event_center";

	/**
	 * The SharedPreferences file behind every handle.
	 */
	public static final Supplier2<SharedPreferences> preferences = new Supplier2<SharedPreferences>() {
		@Override
		public SharedPreferences get() {
			return AppContexts.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
	};

	protected EventCenter() {
	}

	static SharedPreferences prefs() {
		return preferences.get();
	}

	public static class FlagValue {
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

		public boolean isEnabled() {
			return get();
		}

		public void setEnabled(boolean enabled) {
			set(enabled);
		}
	}

	public static class EventChannel {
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

	public static class Preference {
		private final String key;
		private final long defaultValue;

		Preference(String key, long defaultValue) {
			this.key = key;
			this.defaultValue = defaultValue;
		}

		public long get() {
			return prefs().getLong(key, defaultValue);
		}

		public void set(long value) {
			prefs().edit().putLong(key, value).apply();
		}

		/**
		 * Stores the value read now (the default while none is stored), so that the key exists.
		 */
		public boolean commit() {
			return prefs().edit().putLong(key, get()).commit();
		}
	}

	public static class CacheStore {
		private final String key;
		private final String defaultValue;

		CacheStore(String key, String defaultValue) {
			this.key = key;
			this.defaultValue = defaultValue;
		}

		public String get() {
			return prefs().getString(key, defaultValue);
		}

		public void set(String value) {
			prefs().edit().putString(key, value).apply();
		}
	}

	public static FlagValue flag(String key, boolean defaultValue) {
		return new FlagValue(key, defaultValue);
	}

	public static FlagValue getFlagValue(String key, boolean defaultValue) {
		return flag(key, defaultValue);
	}

	public static FlagValue getPreference(String key, boolean defaultValue) {
		return flag(key, defaultValue);
	}

	public static EventChannel getChannel(String key, int defaultValue) {
		return new EventChannel(key, defaultValue);
	}

	public static EventChannel getIntChannel(String key, int defaultValue) {
		return getChannel(key, defaultValue);
	}

	public static EventChannel intPreference(String key, int defaultValue) {
		return getChannel(key, defaultValue);
	}

	public static EventChannel obtain(String key, int defaultValue) {
		return getChannel(key, defaultValue);
	}

	public static EventChannel create(String key, int defaultValue) {
		return getChannel(key, defaultValue);
	}

	public static EventChannel sharedPref(String key, int defaultValue) {
		return getChannel(key, defaultValue);
	}

	public static Preference getPreference(String key, long defaultValue) {
		return new Preference(key, defaultValue);
	}

	public static Preference longPreference(String key, long defaultValue) {
		return getPreference(key, defaultValue);
	}

	public static Preference create(String key, long defaultValue) {
		return getPreference(key, defaultValue);
	}

	public static CacheStore create(String key, String defaultValue) {
		return new CacheStore(key, defaultValue);
	}

	public static CacheStore sharedPref(String key, String defaultValue) {
		return create(key, defaultValue);
	}

	public static String getOrDefault(String key, String defaultValue) {
		return prefs().getString(key, defaultValue);
	}

	public static void put(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}
}
