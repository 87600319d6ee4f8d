package com.quavatro.cyvozo.base.utils.gson;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON text read into objects, with Gson; null for empty text or text that does not parse.
 */
public final class JsonUtils {
	private static final Gson GSON = new Gson();

	private JsonUtils() {
	}

	public static <T> T fromJson(String json, Class<T> type) {
		if (json == null || json.isEmpty()) {
			return null;
		}
		try {
			return GSON.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
