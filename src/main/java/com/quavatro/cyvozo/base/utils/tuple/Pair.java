/*
 * Holds two final references compared by value, so equal pairs can stand in for each other as map
 * keys.
 */
package com.quavatro.cyvozo.base.utils.tuple;

/**
 * Two values, either of which may be null; equal when both values are equal.
 */
public final class Pair<F, S> {
	private final F first;
	private final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public F first() {
		return first;
	}

	public S second() {
		return second;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) o;
		return (first == null ? other.first == null : first.equals(other.first))
				&& (second == null ? other.second == null : second.equals(other.second));
	}

	@Override
	public int hashCode() {
		// Returns 31 times the first value's hash plus the second's, with null counting as 0; for
		// example, Pair(null, null) hashes to 0.
		return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
	}
}
