/*
 * Derives display data from a birth date: a zodiac sign name from the month and day, a Calendar
 * parsed from a year-month-day string, and a whole-year age measured against the current time. The
 * three static methods share no state. DateDialog calls parseBirthday and DateWheelView calls
 * getConstellation.
 */
package com.quavatro.cyvozo.business.user.account.ui.widget.date;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 星座 按日期排序 1: 3月21～4月19 白羊座
 2: 4月20～5月20 金牛座
 3: 5月21～6月21 双子座
 4: 6月22～7月22 巨蟹座
 5: 7月23～8月22 狮子座
 6: 8月23～9月22 处女座
 7: 9月23～10月23 天秤座
 8: 10月24～11月22 天蝎座
 9: 11月23～12月21 射手座
 10: 12月22～1月19 摩羯座
 11: 1月20～2月18 水瓶座
 12: 2月19～3月20 双鱼座
 */

public class BirthdayUtils {


    /**
     * Tests the month and day against the twelve ranges in the class comment, each spanning two
     * adjacent months, and ignores the year; for example 1 January matches the Dec 22 – Jan 19
     * branch.
     */
    public static String getConstellation(@NonNull Calendar birthday) {// 获得星座

        // Calendar.MONTH is 0-based, so 1 is added to compare against 1-based months.
        int month = birthday.get(Calendar.MONTH) + 1;
        int day = birthday.get(Calendar.DAY_OF_MONTH);

        // 星座判断
        if ((month == 3 && day >= 21) || (month == 4 && day <= 19)) {
            return "白羊座";
        } else if ((month == 4 && day >= 20) || (month == 5 && day <= 20)) {
            return "金牛座";
        } else if ((month == 5 && day >= 21) || (month == 6 && day <= 21)) {
            return "双子座";
        } else if ((month == 6 && day >= 22) || (month == 7 && day <= 22)) {
            return "巨蟹座";
        } else if ((month == 7 && day >= 23) || (month == 8 && day <= 22)) {
            return "狮子座";
        } else if ((month == 8 && day >= 23) || (month == 9 && day <= 22)) {
            return "处女座";
        } else if ((month == 9 && day >= 23) || (month == 10 && day <= 23)) {
            return "天秤座";
        } else if ((month == 10 && day >= 24) || (month == 11 && day <= 22)) {
            return "天蝎座";
        } else if ((month == 11 && day >= 23) || (month == 12 && day <= 21)) {
            return "射手座";
        } else if ((month == 12 && day >= 22) || (month == 1 && day <= 19)) {
            return "摩羯座";
        } else if ((month == 1 && day >= 20) || (month == 2 && day <= 18)) {
            return "水瓶座";
        } else if ((month == 2 && day >= 19) || (month == 3 && day <= 20)) {
            return "双鱼座";
        } else {
            return "";
        }
    }

    public static Calendar parseBirthday(String birthStr) {
        // Null or empty input returns null without parsing, so callers must check the result.
        if (TextUtils.isEmpty(birthStr)) return null;

        String pattern = "yyyy-MM-dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        // Any parse failure also returns null after the stack trace is printed; a parsed date is
        // midnight of that day in the default time zone.
        try {
            Date date = dateFormat.parse(birthStr);
            Calendar instance = Calendar.getInstance();
            instance.setTime(date);

            System.out.println(instance.get(Calendar.YEAR));
            return instance;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * birthday must not be null. The result is 0 when the birthday is later than now; otherwise it
     * is the difference in calendar years, less one while today's day-of-year is still before the
     * birthday's. Example: born on day 280 of 2000 and today is day 130 of 2024, so the result is
     * 24 - 1 = 23.
     */
    public static int getAge(Calendar birthday) {
        Calendar nowCalendar = Calendar.getInstance();
        int age = 0;
        if (!birthday.after(nowCalendar)) { // 生日不晚于当前时间
            age = nowCalendar.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);

            if (nowCalendar.get(Calendar.DAY_OF_YEAR) < birthday.get(Calendar.DAY_OF_YEAR)) {
                --age;
            }
        }
        return age;
    }


}
