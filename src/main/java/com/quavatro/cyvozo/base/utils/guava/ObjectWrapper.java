package com.quavatro.cyvozo.base.utils.guava;

/**
 * The same checks as ReferenceUtils, under the name part of the callers import.
 */
public final class ObjectWrapper extends ReferenceUtils {

	private ObjectWrapper() {
	}
}
