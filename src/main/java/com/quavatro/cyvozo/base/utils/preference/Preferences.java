package com.quavatro.cyvozo.base.utils.preference;

/**
 * The stored values of base.utils.cache.LocalCacheFactory, under the name part of the callers
 * import.
 */
public final class Preferences extends com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory {

	private Preferences() {
	}
}
