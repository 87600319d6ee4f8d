/*
 * Each setter replaces the earlier value and returns the builder for chaining; build checks both
 * only at the end.
 */
package com.quavatro.cyvozo.base.utils.pickle;

/**
 * Makes a Pickle from a storage and a converter, both required.
 */
public final class PickleBuilder {

	private Storage storage;
	private Converter converter;

	public PickleBuilder setStorage(Storage storage) {
		this.storage = storage;
		return this;
	}

	public PickleBuilder setConverter(Converter converter) {
		this.converter = converter;
		return this;
	}

	public Pickle build() {
		// Every build makes a new Pickle that shares these instances.
		if (storage == null || converter == null) {
			throw new IllegalStateException("a Pickle needs a storage and a converter");
		}
		return new Pickle(storage, converter);
	}
}
