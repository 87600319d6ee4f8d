package com.quavatro.cyvozo.base.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.AppContexts;

import java.util.HashSet;
import java.util.Set;

/**
 * Small values kept on the device under a key, by default in the SharedPreferences file that
 * base.utils.cache's LocalCacheFactory uses too. Each handle reads the stored value (or its
 * default while nothing is stored) and writes at once.
 */
public class LocalCacheFactory {
	static final String PREFS_NAME = "inke_local_cache";

	protected LocalCacheFactory() {
	}

	static SharedPreferences prefs() {
		return AppContexts.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A handle on one key of one file; a null file means the default file, opened when used.
	 */
	abstract static class Entry {
		final SharedPreferences preferences;
		final String key;

		Entry(SharedPreferences preferences, String key) {
			this.preferences = preferences;
			this.key = key;
		}

		SharedPreferences prefs() {
			return preferences != null ? preferences : LocalCacheFactory.prefs();
		}

		/**
		 * Forgets the stored value, so the default is read again.
		 */
		public void clear() {
			prefs().edit().remove(key).apply();
		}
	}

	/**
	 * A stored text, such as the last date something was done.
	 */
	public static class DailyRecord extends Entry {
		private final String defaultValue;

		DailyRecord(SharedPreferences preferences, String key, String defaultValue) {
			super(preferences, key);
			this.defaultValue = defaultValue;
		}

		public String get() {
			return prefs().getString(key, defaultValue);
		}

		public void set(String value) {
			prefs().edit().putString(key, value).apply();
		}

		public String read() {
			return get();
		}

		public void write(String value) {
			set(value);
		}

		public String getLastDate() {
			return get();
		}

		public void setLastDate(String date) {
			set(date);
		}
	}

	public static class BooleanCache extends Entry {
		private final boolean defaultValue;

		BooleanCache(SharedPreferences preferences, String key, boolean defaultValue) {
			super(preferences, key);
			this.defaultValue = defaultValue;
		}

		public boolean get() {
			return prefs().getBoolean(key, defaultValue);
		}

		public void set(boolean value) {
			prefs().edit().putBoolean(key, value).apply();
		}
	}

	public static class PrefLong extends Entry {
		private final long defaultValue;

		PrefLong(SharedPreferences preferences, String key, long defaultValue) {
			super(preferences, key);
			this.defaultValue = defaultValue;
		}

		public long get() {
			return prefs().getLong(key, defaultValue);
		}

		public void set(long value) {
			prefs().edit().putLong(key, value).apply();
		}
	}

	/**
	 * A stored set of texts. get gives a copy that the caller may change and set back.
	 */
	public static class Cache extends Entry {
		private final Set<String> defaultValue;

		Cache(SharedPreferences preferences, String key, Set<String> defaultValue) {
			super(preferences, key);
			this.defaultValue = defaultValue;
		}

		public Set<String> get() {
			Set<String> stored = prefs().getStringSet(key, null);
			if (stored == null) {
				return defaultValue == null ? null : new HashSet<>(defaultValue);
			}
			return new HashSet<>(stored);
		}

		public void set(Set<String> value) {
			prefs().edit().putStringSet(key, value == null ? null : new HashSet<>(value)).apply();
		}
	}

	public static DailyRecord get(String key, String defaultValue) {
		return new DailyRecord(null, key, defaultValue);
	}

	public static DailyRecord dailyRecord(String key, String defaultValue) {
		return get(key, defaultValue);
	}

	public static BooleanCache booleanCache(String key, boolean defaultValue) {
		return new BooleanCache(null, key, defaultValue);
	}

	public static BooleanCache getBoolean(String key, boolean defaultValue) {
		return booleanCache(key, defaultValue);
	}

	public static PrefLong prefLong(String key, long defaultValue) {
		return new PrefLong(null, key, defaultValue);
	}

	public static PrefLong create(SharedPreferences preferences, String key, long defaultValue) {
		return new PrefLong(preferences, key, defaultValue);
	}

	public static Cache createStringSetCache(String key, Set<String> defaultValue) {
		return new Cache(null, key, defaultValue);
	}
}
