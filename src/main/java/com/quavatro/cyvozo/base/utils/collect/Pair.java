/*
 * Holds two values compared by content, so it can serve as a map key or set element.
 */
package com.quavatro.cyvozo.base.utils.collect;

/**
 * An immutable pair of two values, either of which may be null.
 */
public final class Pair<F, S> {
	private final F first;
	private final S second;

	private Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public static <F, S> Pair<F, S> of(F first, S second) {
		return new Pair<>(first, second);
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
		// Two pairs are equal only when both parts are equal, and null matches only null.
		return (first == null ? other.first == null : first.equals(other.first))
				&& (second == null ? other.second == null : second.equals(other.second));
	}

	@Override
	public int hashCode() {
		// Example: hashes 2 and 3 give 31*2+3 = 65, while swapped they give 31*3+2 = 95, so the
		// order of the parts matters.
		return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
	}

	@Override
	public String toString() {
		return "Pair{" + first + ", " + second + "}";
	}
}
