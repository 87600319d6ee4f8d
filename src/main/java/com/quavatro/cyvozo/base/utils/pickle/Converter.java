package com.quavatro.cyvozo.base.utils.pickle;

import java.lang.reflect.Type;

/**
 * Turns a Pickle's values into texts and back.
 */
public interface Converter {
	String serialize(Object value);

	/**
	 * The value of type read from text, or null when it does not read as type.
	 */
	<T> T deserialize(String text, Type type);
}
