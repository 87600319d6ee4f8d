/*
 * Formats PK text. A count of seconds becomes mm:ss, or hh:mm:ss capped at 99:59:59. An online
 * user count switches to one decimal plus a unit string from R.string.unit_wan once it reaches
 * 10000.
 */
package com.quavatro.cyvozo.business.room.roompk.util;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;

public class PkTimeFormatter {

    /**
     * Adds a leading zero only for 0 to 9, so 7 gives "07", while 10 and negative values are
     * printed unchanged.
     */
    private static String padTwoDigits(long num) {
        String padding = "";

        if (num < 10 && num >= 0) {
            padding = "0";
        }

        return padding + Long.toString(num);
    }

    /**
     * 将秒数格式化为 mm:ss 或 hh:mm:ss
     */
    public static String formatPeriod(long period) {
        String text;
        // Zero and negative periods both give "00:00".
        if (period <= 0) {
            text = "00:00";
        } else {
            long minute = period / 60;
            // Under one hour, 75 gives minute 1 and second 15, which is "01:15".
            if (minute < 60) {
                long second = period % 60;
                text = padTwoDigits(minute) + ":" + padTwoDigits(second);
            } else {
                long hour = minute / 60;

                // Hour 100 is reached at 360000 seconds, so any period from there on is capped.
                if (hour > 99) {
                    text = "99:59:59";
                } else {
                    minute %= 60;
                    // For example, 3725 gives hour 1, minute 62 % 60 = 2 and second 3725 - 3600 -
                    // 120 = 5, which is "01:02:05".
                    long second = period - 3600 * hour - 60 * minute;

                    if (hour == 0) {
                        text = padTwoDigits(minute) + ":" + padTwoDigits(second);
                    } else {
                        text = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
                    }

                }
            }
        }
        return text;
    }

    public static String formatOnlineCount(int onlineUserNum) {
        String text;
        if (onlineUserNum < 10000) {
            text = String.valueOf(onlineUserNum);
        } else {
            // 12345 gives 1.2345, which formats as "1.2" followed by the unit string, and that
            // unit text becomes part of the format pattern itself.
            float f = onlineUserNum / 10000.0f;
            text = String.format("%.1f" + ResourceUtils.getString(R.string.unit_wan), f);
        }

        return text;
    }
}
