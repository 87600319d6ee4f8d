package com.quavatro.cyvozo.base.utils.collect;

/**
 * An immutable group of three values, any of which may be null.
 */
public final class Tuple3<A, B, C> {
	private final A first;
	private final B second;
	private final C third;

	public Tuple3(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	public C getThird() {
		return third;
	}

	@Override
	public String toString() {
		return "Tuple3{" + first + ", " + second + ", " + third + "}";
	}
}
