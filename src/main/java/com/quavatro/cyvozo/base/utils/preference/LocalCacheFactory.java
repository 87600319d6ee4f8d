package com.quavatro.cyvozo.base.utils.preference;

/**
 * The stored values of base.utils.storage.LocalCacheFactory, under the name part of the callers
 * import.
 */
public final class LocalCacheFactory extends com.quavatro.cyvozo.base.utils.storage.LocalCacheFactory {

	private LocalCacheFactory() {
	}
}
