package com.quavatro.cyvozo.base.utils.guava;

/**
 * A Supplier2 under the name most callers use; what Suppliers gives is this type, so it fits
 * where either name is asked for.
 */
public interface Supplier<T> extends Supplier2<T> {
}
