package com.quavatro.cyvozo.base.utils;

/**
 * A box for one value that can change, e.g. to set a value from inside an anonymous class. The
 * value is volatile, so a value set on one thread is seen on others.
 */
public class DelayHolder<T> {
	private volatile T value;

	public DelayHolder(T value) {
		this.value = value;
	}

	public static <T> DelayHolder<T> of(T value) {
		return new DelayHolder<>(value);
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
