/*
 * Wraps LocalCacheFactory's boolean caches, so callers get and set a stored flag without touching
 * that class's types.
 */
package com.quavatro.cyvozo.base.utils.store;

import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;

/**
 * Stored true/false values by key (see LocalCacheFactory).
 */
public final class KeyValueStore {

	private KeyValueStore() {
	}

	public static final class BooleanValue {
		private final LocalCacheFactory.BooleanCache cache;

		BooleanValue(LocalCacheFactory.BooleanCache cache) {
			this.cache = cache;
		}

		public boolean get() {
			return cache.get();
		}

		public void set(boolean value) {
			cache.set(value);
		}
	}

	/**
	 * Each call builds a new BooleanValue around what booleanCache returns for key.
	 */
	public static BooleanValue booleanValue(String key, boolean defaultValue) {
		return new BooleanValue(LocalCacheFactory.booleanCache(key, defaultValue));
	}
}
