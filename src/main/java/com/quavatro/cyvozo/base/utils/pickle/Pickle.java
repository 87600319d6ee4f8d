package com.quavatro.cyvozo.base.utils.pickle;

import java.lang.reflect.Type;

/**
 * Objects kept by key: the converter turns each into a text, the storage keeps the text.
 */
public final class Pickle {

	private final Storage storage;
	private final Converter converter;

	Pickle(Storage storage, Converter converter) {
		this.storage = storage;
		this.converter = converter;
	}

	/**
	 * Stores value under key; a null value removes the key.
	 */
	public void put(String key, Object value) {
		if (value == null) {
			storage.remove(key);
		} else {
			storage.write(key, converter.serialize(value));
		}
	}

	/**
	 * The value under key read as type, or null when there is none or it does not read as type.
	 */
	public <T> T get(String key, Type type) {
		String text = storage.read(key);
		return text == null ? null : converter.<T>deserialize(text, type);
	}

	public <T> T get(String key, Class<T> type) {
		return get(key, (Type) type);
	}

	public void remove(String key) {
		storage.remove(key);
	}
}
