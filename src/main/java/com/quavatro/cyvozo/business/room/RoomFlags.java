/*
 * Fixed flag set: isEnabled always returns false, so every other method, being its negation,
 * always returns true.
 */
package com.quavatro.cyvozo.business.room;

public class RoomFlags {
	public static boolean isEnabled() {
		return false;
	}

	public static boolean isDisabled() {
		return !isEnabled();
	}

	public static boolean isNotPaused() {
		return !isEnabled();
	}

	public static boolean isNotMuted() {
		return !isEnabled();
	}

	public static boolean isNotHidden() {
		return !isEnabled();
	}

	public static boolean isNotLocked() {
		return !isEnabled();
	}

	public static boolean isNotBlocked() {
		return !isEnabled();
	}

}
