package com.quavatro.cyvozo.base.utils.text;

/**
 * base.utils.date's DateFormatter2 under the name part of the callers import.
 */
public final class DateFormatter2 {

	private DateFormatter2() {
	}

	/**
	 * A time in milliseconds as text in a SimpleDateFormat pattern, in the device's time zone.
	 */
	public static String format(long timeMillis, String pattern) {
		return com.quavatro.cyvozo.base.utils.date.DateFormatter2.format(timeMillis, pattern);
	}
}
