package com.quavatro.cyvozo.base.utils.collect;

/**
 * The same helpers as base.utils.collection.CollectionUtils, under the name that part of the
 * callers import.
 */
public final class CollectionUtils extends com.quavatro.cyvozo.base.utils.collection.CollectionUtils {

	private CollectionUtils() {
	}
}
