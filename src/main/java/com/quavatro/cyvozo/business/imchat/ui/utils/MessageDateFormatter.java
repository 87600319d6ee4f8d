/*
 * Turns a message timestamp into a chat-style label by comparing it with the current time in the
 * default calendar. A bare HH:mm is used for today, a "yesterday" prefix for the previous day, and
 * a weekday name for two to six days back within the same week of the month. Anything else in the
 * current year gets month and day, and older years add the year. Only those two longer patterns
 * carry the hour-of-day label worked out at the start.
 */
package com.quavatro.cyvozo.business.imchat.ui.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MessageDateFormatter implements DateFormatter.Formatter2 {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so SUNDAY (1) maps to index 0 and SATURDAY (7) to
     * index 6.
     */
    private String[] weekdayNames = {"周日","周一","周二","周三","周四","周五","周六"};

    @Override
    public String format(Date date) {
        // A null date yields null rather than an empty string.
        return date == null ? null : formatTime(date.getTime());
    }

    private String formatTime(long timeTamp) {
        Calendar todayCalendar = Calendar.getInstance();
        Calendar otherCalendar = Calendar.getInstance();
        otherCalendar.setTimeInMillis(timeTamp);

        String am_pm = "";
        int hour = otherCalendar.get(Calendar.HOUR_OF_DAY);

        // Five hour buckets cover 0 to 23 with no gaps: 0–5, 6–11, exactly 12, 13–17 and 18–23.
        if ( hour >= 0 && hour < 6) {
            am_pm = "凌晨";
        } else if (hour >= 6 && hour < 12) {
            am_pm = "早上";
        } else if (hour == 12) {
            am_pm = "中午";
        } else if (hour > 12 && hour < 18) {
            am_pm = "下午";
        } else if (hour >= 18 ) {
            am_pm = "晚上";
        }

        final String timeFormat = "M月d日 " + am_pm + "HH:mm" ;
        final String yearTimeFormat = "yyyy年M月d日 " + am_pm + "HH:mm";


        boolean yearTemp = todayCalendar.get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR);
        String result;

        if (yearTemp) {
            int todayMonth = todayCalendar.get(Calendar.MONTH);
            int otherMonth = otherCalendar.get(Calendar.MONTH);
            if (todayMonth == otherMonth) {
                // This is a day-of-month difference, valid only because year and month already
                // match. A later date in the same month gives a negative value and falls to
                // default.
                int temp = todayCalendar.get(Calendar.DAY_OF_MONTH) - otherCalendar.get(Calendar.DAY_OF_MONTH);
                switch (temp) {
                    case 0:
                        result = formatHourMinute(timeTamp);
                        break;

                    case 1:
                        result = "昨天 " + formatHourMinute(timeTamp);
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // WEEK_OF_MONTH depends on the calendar's first day of week. For example,
                        // today on the 15th and a message on the 12th both count as the same week
                        // only if no week boundary falls between them.
                        final int dayOfMonth = otherCalendar.get(Calendar.WEEK_OF_MONTH);
                        final int todayOfMonth = todayCalendar.get(Calendar.WEEK_OF_MONTH);
                        if ( dayOfMonth == todayOfMonth ) {

                            final int dayOfWeek = otherCalendar.get(Calendar.DAY_OF_WEEK);
                            if (dayOfWeek != Calendar.SUNDAY) {
                                // The weekday name is joined to HH:mm with no space, and no hour
                                // label is added.
                                result = weekdayNames[otherCalendar.get(Calendar.DAY_OF_WEEK) - 1] + formatHourMinute(timeTamp);
                            } else {
                                // 星期天的处理
                                result = formatWithPattern(timeTamp, timeFormat);
                            }

                        } else {
                            result = formatWithPattern(timeTamp, timeFormat);
                        }
                        break;

                    default:
                        // 不在一周在内
                        result = formatWithPattern(timeTamp, timeFormat);
                        break;
                }

            } else {
                // A different month always uses the month-day format, even when the message was
                // the last day of the previous month.
                result = formatWithPattern(timeTamp, timeFormat);
            }
        } else {
            result = formatYearWithPattern(timeTamp, yearTimeFormat);
        }

        return result;
    }


    /**
     * 格式化成 09:15
     */
    private String formatHourMinute(long time) {
        // A new SimpleDateFormat is built on every call, so no formatter instance is shared
        // between calls.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(time));
    }

    private String formatWithPattern(long time, String timeFormat) {
        SimpleDateFormat format = new SimpleDateFormat(timeFormat);
        return format.format(new Date(time));
    }

    private String formatYearWithPattern(long time, String yearTimeFormat) {
        SimpleDateFormat format = new SimpleDateFormat(yearTimeFormat);
        return format.format(new Date(time));
    }

}
