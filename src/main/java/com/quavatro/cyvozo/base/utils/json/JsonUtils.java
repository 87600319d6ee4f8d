package com.quavatro.cyvozo.base.utils.json;

import com.quavatro.cyvozo.json.SafeJsonUtils;

import java.util.List;

/**
 * Gson helpers (see SafeJsonUtils): a text that does not parse gives null, logged.
 */
public final class JsonUtils extends SafeJsonUtils {

	private JsonUtils() {
	}

	/**
	 * A JSON array text as a list of classOfT; null when it is empty or does not parse.
	 */
	public static <E> List<E> parseList(String json, Class<E> classOfT) {
		return fromJsonList(json, classOfT);
	}
}
