/*
 * memoize hands back an existing MemoizingSupplier unchanged, so wrapping twice adds no second
 * layer of caching or locking.
 */
package com.quavatro.cyvozo.base.utils.guava;

/**
 * Supplier decorators: memoize asks the delegate once and keeps the value, synchronizedSupplier
 * lets one thread at a time ask it, ofInstance always gives the same value.
 */
public final class Suppliers {

	private Suppliers() {
	}

	public static <T> Supplier<T> memoize(Supplier2<T> delegate) {
		if (delegate instanceof MemoizingSupplier) {
			return (MemoizingSupplier<T>) delegate;
		}
		return new MemoizingSupplier<>(Preconditions.checkNotNull(delegate));
	}

	public static <T> Supplier<T> synchronizedSupplier(Supplier2<T> delegate) {
		return new SynchronizedSupplier<>(Preconditions.checkNotNull(delegate));
	}

	/**
	 * There is no null check here, so ofInstance(null) gives null on every get.
	 */
	public static <T> Supplier<T> ofInstance(final T instance) {
		return new Supplier<T>() {
			@Override
			public T get() {
				return instance;
			}
		};
	}

	private static final class MemoizingSupplier<T> implements Supplier<T> {
		private final Supplier2<T> delegate;
		private volatile boolean initialized;
		private T value;

		MemoizingSupplier(Supplier2<T> delegate) {
			this.delegate = delegate;
		}

		@Override
		public T get() {
			// Double-checked locking: initialized is volatile and written after value, so a thread
			// that sees it true also sees value. The flag, not value, marks completion, so a null
			// result is kept too and the delegate is not asked again.
			if (!initialized) {
				synchronized (this) {
					if (!initialized) {
						value = delegate.get();
						initialized = true;
					}
				}
			}
			return value;
		}
	}

	private static final class SynchronizedSupplier<T> implements Supplier<T> {
		private final Supplier2<T> delegate;

		SynchronizedSupplier(Supplier2<T> delegate) {
			this.delegate = delegate;
		}

		@Override
		public T get() {
			// Locks on the delegate itself, so wrappers of the same delegate share one lock.
			synchronized (delegate) {
				return delegate.get();
			}
		}
	}
}
