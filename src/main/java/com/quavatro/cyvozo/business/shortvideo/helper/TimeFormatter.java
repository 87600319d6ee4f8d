package com.quavatro.cyvozo.business.shortvideo.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day stamps for the once-a-day prompts of the short video pages: the local date as yyyy-MM-dd,
 * compared as plain strings.
 */
public class TimeFormatter {

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getToday() {
        return getCurrentDate();
    }
}
