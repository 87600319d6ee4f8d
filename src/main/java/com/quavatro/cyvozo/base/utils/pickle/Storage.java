package com.quavatro.cyvozo.base.utils.pickle;

/**
 * Where a Pickle keeps its texts by key.
 */
public interface Storage {
	/**
	 * The text under key, or null when there is none.
	 */
	String read(String key);

	void write(String key, String value);

	void remove(String key);
}
