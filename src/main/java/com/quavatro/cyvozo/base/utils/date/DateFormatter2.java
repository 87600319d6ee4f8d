package com.quavatro.cyvozo.base.utils.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A time in milliseconds as text in a SimpleDateFormat pattern, in the device's time zone.
 */
public final class DateFormatter2 {

	private DateFormatter2() {
	}

	public static String format(long timeMillis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
	}
}
