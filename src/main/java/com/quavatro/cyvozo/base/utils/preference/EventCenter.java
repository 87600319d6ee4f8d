/*
 * Hands out typed views of single keys in the LocalCacheFactory preferences: flags, ints, longs
 * and texts. Each type has one maker, and the other static methods forward to it. getOrDefault and
 * put reach stored strings directly, without a view object.
 */
package com.quavatro.cyvozo.base.utils.preference;

import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;

/**
 * The stored values of base.utils.cache.LocalCacheFactory (in its one SharedPreferences file)
 * under the names these callers use: true/false flags, whole-number channels, long numbers and
 * texts.
 */
public class EventCenter extends LocalCacheFactory {

	/**
	 * Protected so subclasses can extend it. The nested views' constructors are package-private,
	 * so other code gets views through the static methods.
	 */
	protected EventCenter() {
	}

	public static class FlagValue extends BooleanCache {
		FlagValue(String key, boolean defaultValue) {
			super(key, defaultValue);
		}

		public boolean isEnabled() {
			return get();
		}

		public void setEnabled(boolean enabled) {
			set(enabled);
		}
	}

	public static class EventChannel extends IntPreference {
		EventChannel(String key, int defaultValue) {
			super(key, defaultValue);
		}
	}

	public static class Preference extends PrefLong {
		Preference(String key, long defaultValue) {
			super(key, defaultValue);
		}

		/**
		 * Stores the value read now (the default while none is stored), so that the key exists.
		 */
		public boolean commit() {
			// Uses commit(), so the write is finished on return and the answer says whether it
			// succeeded. put below uses apply(), which returns before the write reaches disk.
			return prefs().edit().putLong(key, get()).commit();
		}
	}

	public static class CacheStore extends DailyRecord {
		CacheStore(String key, String defaultValue) {
			super(key, defaultValue);
		}
	}

	public static FlagValue flag(String key, boolean defaultValue) {
		return new FlagValue(key, defaultValue);
	}

	public static FlagValue getFlagValue(String key, boolean defaultValue) {
		return flag(key, defaultValue);
	}

	/**
	 * Overloads getPreference(String, long): a boolean default gives a FlagValue, a long default
	 * gives a Preference.
	 */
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

	/**
	 * Java picks the overload by the default's type: create(key, 5) gives an EventChannel,
	 * create(key, 5L) a Preference, and create(key, "x") a CacheStore.
	 */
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
		return preferences.get().getString(key, defaultValue);
	}

	public static void put(String key, String value) {
		preferences.get().edit().putString(key, value).apply();
	}
}
