package com.quavatro.cyvozo.base.utils;

/**
 * A box for one value that can change, e.g. to set a value from inside an anonymous class. The
 * value is volatile, so a value set on one thread is seen on others.
 */
public class Holder<T> {
	private volatile T value;

	public Holder(T value) {
		this.value = value;
	}

	public static <T> Holder<T> of(T value) {
		return new Holder<>(value);
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
