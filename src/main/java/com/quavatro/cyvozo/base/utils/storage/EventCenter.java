package com.quavatro.cyvozo.base.utils.storage;

/**
 * The stored values of base.utils.preference.EventCenter, under the name part of the callers
 * import.
 */
public final class EventCenter extends com.quavatro.cyvozo.base.utils.preference.EventCenter {

	private EventCenter() {
	}
}
