/*
 * Turns values into Gson JSON text and back; text that Gson can't parse into the asked type comes
 * back as null instead of throwing.
 */
package com.quavatro.cyvozo.base.utils.pickle.impl;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quavatro.cyvozo.base.utils.pickle.Converter;

import java.lang.reflect.Type;

/**
 * Values as Gson JSON.
 */
public class ObjectConverter implements Converter {

	private final Gson gson = new Gson();

	@Override
	public String serialize(Object value) {
		return gson.toJson(value);
	}

	@Override
	public <T> T deserialize(String text, Type type) {
		try {
			return gson.fromJson(text, type);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
