package com.cyvozo.gift.giftwall.util;

import java.util.Calendar;

/**
 * Time rules of the gift wall's tips.
 */
public class BizTypeUtil {

    /** A tip shown at this time (ms) has expired once a new calendar day has begun. */
    public static boolean isExpired(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) != then.get(Calendar.YEAR)
                || now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR);
    }
}
