package com.quavatro.cyvozo.base.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.AppContexts;

/**
 * Small values kept on the device under a key, in one SharedPreferences file. Each factory method
 * gives a handle that reads the stored value (or the default when nothing is stored) and writes
 * new values at once.
 */
public final class LocalCacheFactory {
	static final String PREFS_NAME = "inke_local_cache";

	private LocalCacheFactory() {
	}

	static SharedPreferences prefs() {
		return AppContexts.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A stored text value.
	 */
	public static class DailyRecord {
		private final String key;
		private final String defaultValue;

		DailyRecord(String key, String defaultValue) {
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

	/**
	 * A stored true/false value.
	 */
	public static class BooleanCache {
		private final String key;
		private final boolean defaultValue;

		BooleanCache(String key, boolean defaultValue) {
			this.key = key;
			this.defaultValue = defaultValue;
		}

		public boolean get() {
			return prefs().getBoolean(key, defaultValue);
		}

		public void set(boolean value) {
			prefs().edit().putBoolean(key, value).apply();
		}

		public void save(boolean value) {
			set(value);
		}

		public void setValue(boolean value) {
			set(value);
		}
	}

	public static class LocalCache extends BooleanCache {
		LocalCache(String key, boolean defaultValue) {
			super(key, defaultValue);
		}
	}

	public static class CacheItem extends BooleanCache {
		CacheItem(String key, boolean defaultValue) {
			super(key, defaultValue);
		}
	}

	public static class CachePreference extends BooleanCache {
		CachePreference(String key, boolean defaultValue) {
			super(key, defaultValue);
		}
	}

	/**
	 * Whether the user behind the key has passed the check.
	 */
	public static class Store extends BooleanCache {
		Store(String key, boolean defaultValue) {
			super(key, defaultValue);
		}

		public boolean isAuthed() {
			return get();
		}

		public void setAuthed(boolean authed) {
			set(authed);
		}
	}

	/**
	 * A stored whole number.
	 */
	public static class IntPreference {
		private final String key;
		private final int defaultValue;

		IntPreference(String key, int defaultValue) {
			this.key = key;
			this.defaultValue = defaultValue;
		}

		public int get() {
			return prefs().getInt(key, defaultValue);
		}

		public void set(int value) {
			prefs().edit().putInt(key, value).apply();
		}

		/**
		 * Forgets the stored value, so get gives the default again.
		 */
		public void remove() {
			prefs().edit().remove(key).apply();
		}
	}

	/**
	 * A stored long number, such as a time in milliseconds.
	 */
	public static class PrefLong {
		private final String key;
		private final long defaultValue;

		PrefLong(String key, long defaultValue) {
			this.key = key;
			this.defaultValue = defaultValue;
		}

		public long get() {
			return prefs().getLong(key, defaultValue);
		}

		public void set(long value) {
			prefs().edit().putLong(key, value).apply();
		}
	}

	public static DailyRecord create(String key, String defaultValue) {
		return new DailyRecord(key, defaultValue);
	}

	public static Store create(String key, boolean defaultValue) {
		return new Store(key, defaultValue);
	}

	public static IntPreference create(String key, int defaultValue) {
		return new IntPreference(key, defaultValue);
	}

	public static DailyRecord get(String key, String defaultValue) {
		return new DailyRecord(key, defaultValue);
	}

	public static DailyRecord getRecord(String key, String defaultValue) {
		return new DailyRecord(key, defaultValue);
	}

	public static DailyRecord getStringRecord(String key, String defaultValue) {
		return new DailyRecord(key, defaultValue);
	}

	public static DailyRecord ofString(String key, String defaultValue) {
		return new DailyRecord(key, defaultValue);
	}

	public static DailyRecord stringCache(String key, String defaultValue) {
		return new DailyRecord(key, defaultValue);
	}

	public static DailyRecord stringEntry(String key, String defaultValue) {
		return new DailyRecord(key, defaultValue);
	}

	public static DailyRecord createString(String key, String defaultValue) {
		return new DailyRecord(key, defaultValue);
	}

	public static DailyRecord stringPreference(String key, String defaultValue) {
		return new DailyRecord(key, defaultValue);
	}

	public static BooleanCache getBooleanCache(String key, boolean defaultValue) {
		return new BooleanCache(key, defaultValue);
	}

	public static BooleanCache forBoolean(String key, boolean defaultValue) {
		return new BooleanCache(key, defaultValue);
	}

	public static BooleanCache ofBoolean(String key, boolean defaultValue) {
		return new BooleanCache(key, defaultValue);
	}

	public static BooleanCache booleanEntry(String key, boolean defaultValue) {
		return new BooleanCache(key, defaultValue);
	}

	public static BooleanCache createBooleanCache(String key, boolean defaultValue) {
		return new BooleanCache(key, defaultValue);
	}

	public static CachePreference booleanPreference(String key, boolean defaultValue) {
		return new CachePreference(key, defaultValue);
	}

	public static CacheItem createBooleanItem(String key, boolean defaultValue) {
		return new CacheItem(key, defaultValue);
	}

	public static LocalCache createCache(String key, boolean defaultValue) {
		return new LocalCache(key, defaultValue);
	}

	public static IntPreference intPreference(String key, int defaultValue) {
		return new IntPreference(key, defaultValue);
	}

	public static PrefLong getPrefLong(String key, long defaultValue) {
		return new PrefLong(key, defaultValue);
	}

	public static PrefLong createLong(String key, long defaultValue) {
		return new PrefLong(key, defaultValue);
	}
}
