package com.quavatro.cyvozo.base.utils.event;

/**
 * The stored values of base.utils.preference.EventCenter (flags, int channels, longs, texts in the
 * one SharedPreferences file), under the name part of the callers import.
 */
public final class EventCenter extends com.quavatro.cyvozo.base.utils.preference.EventCenter {

	private EventCenter() {
	}
}
