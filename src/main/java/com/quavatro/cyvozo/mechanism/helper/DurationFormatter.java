package com.quavatro.cyvozo.mechanism.helper;

/**
 * DateUtils' formats under the names some screens use.
 */
public final class DurationFormatter {
    private DurationFormatter() {
    }

    /**
     * Seconds as "X小时X分X秒".
     */
    public static String format(long seconds) {
        return DateUtils.formatDuration(seconds);
    }

    /**
     * A message time seen at curTimeMillis: the time of day, yesterday, the weekday or the date.
     */
    public static String format(long curTimeMillis, long timestamp) {
        return DateUtils.formatMessageTime(curTimeMillis, timestamp);
    }

    public static String formatDate(int year, int month, int day) {
        return DateUtils.formatDate(year, month, day);
    }
}
