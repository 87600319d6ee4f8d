package com.quavatro.cyvozo.business.user.account.ui.widget.date;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A user's birthday ("yyyy-MM-dd", as the back end sends it): its calendar, the age it gives and
 * its constellation.
 */
public final class DateFormatUtils {

    private static final String BIRTHDAY_PATTERN = "yyyy-MM-dd";

    /** Days on which each constellation ends, by month (Capricorn ends on 19 January). */
    private static final int[] LAST_DAYS = {19, 18, 20, 19, 20, 21, 22, 22, 22, 23, 22, 21};

    private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    private DateFormatUtils() {
    }

    /** Null when the text is empty or no date. */
    public static Calendar parseBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(BIRTHDAY_PATTERN, Locale.US);
        format.setLenient(false);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(birthday.trim()));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatCalendar(Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        return new SimpleDateFormat(BIRTHDAY_PATTERN, Locale.US).format(calendar.getTime());
    }

    /** Whole years from the birthday to today; 0 for a birthday in the future. */
    public static int getAge(Calendar birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(0, age);
    }

    public static String getConstellation(Calendar birthday) {
        if (birthday == null) {
            return "";
        }
        int month = birthday.get(Calendar.MONTH);
        int day = birthday.get(Calendar.DAY_OF_MONTH);
        return day <= LAST_DAYS[month] ? CONSTELLATIONS[month] : CONSTELLATIONS[month + 1];
    }
}
