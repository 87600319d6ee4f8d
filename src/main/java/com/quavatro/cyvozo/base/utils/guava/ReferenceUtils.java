package com.quavatro.cyvozo.base.utils.guava;

/**
 * Preconditions, and wrap: the reference itself once it is known not to be null, so that a set
 * holding it finds it again by the same reference.
 */
public class ReferenceUtils extends Preconditions {

	protected ReferenceUtils() {
	}

	public static <T> T wrap(T reference) {
		return checkNotNull(reference);
	}
}
