/*
 * Gives typed handles (text, boolean, int, long, set of texts) on single keys in
 * SharedPreferences. A handle keeps only its key, its default and at most a file, and it reads the
 * file on each get, so a value set through one handle is seen by any other handle on the same key.
 * Each write goes through apply, which updates the in-memory copy at once and writes to disk
 * later. The many static factories differ only in their names and in which handle class they
 * return.
 */
package com.quavatro.cyvozo.base.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.guava.Supplier2;

import java.util.HashSet;
import java.util.Set;

/**
 * Small values kept on the device under a key, by default in one SharedPreferences file (the one
 * base.utils.preference's EventCenter uses too, so one key reads the same there). Each factory
 * method gives a handle that reads the stored value (or the default when nothing is stored) and
 * writes new values at once.
 */
public class LocalCacheFactory {
	/**
	 * Changing this name leaves every value stored so far behind in the old file.
	 */
	static final String PREFS_NAME = "inke_local_cache";

	/**
	 * The SharedPreferences file behind every handle made without a file of its own.
	 */
	public static final Supplier2<SharedPreferences> preferences = new Supplier2<SharedPreferences>() {
		@Override
		public SharedPreferences get() {
			// Looked up on every call; if AppContexts.getAppContext() gives null, this throws a
			// NullPointerException. Android keeps one instance per file name in a process, so
			// repeated calls are cheap.
			return AppContexts.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
	};

	protected LocalCacheFactory() {
	}

	static SharedPreferences prefs() {
		return preferences.get();
	}

	/**
	 * A handle on one key of one file; a null file means the default file, opened when used.
	 */
	abstract static class Entry {
		/**
		 * Null for handles made by the key-only constructors; prefs() then falls back to the
		 * default file each time it is used.
		 */
		final SharedPreferences preferences;
		protected final String key;

		Entry(SharedPreferences preferences, String key) {
			this.preferences = preferences;
			this.key = key;
		}

		protected SharedPreferences prefs() {
			// The default file is looked up here and not in the constructor, so building a handle
			// needs no context; only get, set and clear do.
			return preferences != null ? preferences : LocalCacheFactory.prefs();
		}

		/**
		 * Forgets the stored value, so the default is read again.
		 */
		public void clear() {
			// apply returns at once; the next read in this process already misses the key, and the
			// change reaches disk later.
			prefs().edit().remove(key).apply();
		}
	}

	/**
	 * A stored text value, such as the last date something was done.
	 */
	public static class DailyRecord extends Entry {
		private final String defaultValue;

		protected DailyRecord(String key, String defaultValue) {
			this(null, key, defaultValue);
		}

		DailyRecord(SharedPreferences preferences, String key, String defaultValue) {
			super(preferences, key);
			this.defaultValue = defaultValue;
		}

		public String get() {
			// The default comes back when the key is absent. A key stored with another type, such
			// as a boolean written by BooleanCache, makes getString throw ClassCastException.
			return prefs().getString(key, defaultValue);
		}

		public void set(String value) {
			// A null value removes the key, so get then gives the default again.
			prefs().edit().putString(key, value).apply();
		}

		/**
		 * read, write, getLastDate and setLastDate are other names for get and set on the same
		 * key.
		 */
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

	/**
	 * A stored true/false value.
	 */
	public static class BooleanCache extends Entry {
		private final boolean defaultValue;

		protected BooleanCache(String key, boolean defaultValue) {
			super(null, key);
			this.defaultValue = defaultValue;
		}

		public boolean get() {
			// One key holds one type only, so a BooleanCache and an IntPreference on the same key
			// would make one of them throw ClassCastException on get.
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

	/**
	 * This class, CacheItem and CachePreference add nothing to BooleanCache; createCache,
	 * createBooleanItem and booleanPreference return them.
	 */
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
	public static class IntPreference extends Entry {
		private final int defaultValue;

		protected IntPreference(String key, int defaultValue) {
			super(null, key);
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
			clear();
		}
	}

	/**
	 * A stored long number, such as a time in milliseconds.
	 */
	public static class PrefLong extends Entry {
		private final long defaultValue;

		protected PrefLong(String key, long defaultValue) {
			this(null, key, defaultValue);
		}

		/**
		 * Used by create(SharedPreferences, String, long) to keep the value in the caller's file;
		 * a null file falls back to the default one.
		 */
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

		Cache(String key, Set<String> defaultValue) {
			super(null, key);
			this.defaultValue = defaultValue;
		}

		public Set<String> get() {
			// A null fallback tells an absent key apart from a stored set, so the default is
			// copied only when it is needed.
			Set<String> stored = prefs().getStringSet(key, null);
			if (stored == null) {
				// Both paths return a new HashSet. Android forbids changing the set that
				// getStringSet returns, and changing the default in place would alter later reads.
				return defaultValue == null ? null : new HashSet<>(defaultValue);
			}
			return new HashSet<>(stored);
		}

		public void set(Set<String> value) {
			// The set is copied before it is stored, so the caller's later changes do not touch
			// what is kept; null removes the key.
			prefs().edit().putStringSet(key, value == null ? null : new HashSet<>(value)).apply();
		}
	}

	/**
	 * The create overloads are picked by the type of the default: String gives DailyRecord,
	 * boolean gives Store, int gives IntPreference, and a leading SharedPreferences gives PrefLong
	 * in that file.
	 */
	public static DailyRecord create(String key, String defaultValue) {
		return new DailyRecord(key, defaultValue);
	}

	public static Store create(String key, boolean defaultValue) {
		return new Store(key, defaultValue);
	}

	public static IntPreference create(String key, int defaultValue) {
		return new IntPreference(key, defaultValue);
	}

	public static PrefLong create(SharedPreferences preferences, String key, long defaultValue) {
		return new PrefLong(preferences, key, defaultValue);
	}

	/**
	 * This factory and the other String factories below all build the same kind of DailyRecord;
	 * two handles on one key share the stored value.
	 */
	public static DailyRecord get(String key, String defaultValue) {
		return new DailyRecord(key, defaultValue);
	}

	public static DailyRecord dailyRecord(String key, String defaultValue) {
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

	public static BooleanCache booleanCache(String key, boolean defaultValue) {
		return new BooleanCache(key, defaultValue);
	}

	public static BooleanCache getBoolean(String key, boolean defaultValue) {
		return new BooleanCache(key, defaultValue);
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

	/**
	 * prefLong, getPrefLong and createLong keep the value in the default file.
	 */
	public static PrefLong prefLong(String key, long defaultValue) {
		return new PrefLong(key, defaultValue);
	}

	public static PrefLong getPrefLong(String key, long defaultValue) {
		return new PrefLong(key, defaultValue);
	}

	public static PrefLong createLong(String key, long defaultValue) {
		return new PrefLong(key, defaultValue);
	}

	/**
	 * A null default makes get return null while nothing is stored.
	 */
	public static Cache createStringSetCache(String key, Set<String> defaultValue) {
		return new Cache(key, defaultValue);
	}
}
