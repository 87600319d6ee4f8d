package com.quavatro.cyvozo.base.utils.guava;

/**
 * Gives a value of T each time it is asked. ServiceCenter takes this type; every Supplier is one.
 */
public interface Supplier2<T> {
	T get();
}
