/*
 * Formats preview timestamps for display and compares them with the current day, using the default
 * time zone and locale. The methods that take a timestamp expect seconds since the epoch and scale
 * by 1000 before formatting. getCurrentDate reads the system clock instead. formatPreviewDate uses
 * isToday and isTomorrow to choose a relative label before falling back to a dotted date.
 */
package com.quavatro.cyvozo.business.tab.livepreview.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    /**
     * Takes seconds. The today check runs first, then the tomorrow check, and any other day, past
     * or future, is printed as zero-padded year.month.day.
     */
    public static String formatPreviewDate(long timeStamp) {
        String dateStr = "";
        if (isToday(timeStamp)) {
            dateStr = "今天";
        } else if (isTomorrow(timeStamp)) {
            dateStr = "明天";
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeStamp * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            dateStr = sdf.format(calendar.getTimeInMillis());
        }
        return dateStr;
    }

    /**
     * Returns only the HH:mm part. The value goes into a Calendar and is read back unchanged, then
     * multiplied by 1000, formatted as yyyy-MM-dd HH:mm and split at the space. In a UTC zone, an
     * input of 3600 gives 01:00.
     */
    public static String formatTime(long timeStamp) {
        String timeStr = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);

        long ms = calendar.getTimeInMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateStr = dateFormat.format(ms * 1000);

        String[] dates = dateStr.split("\\s");                        //按空白分割日期和时间

        if (dates.length > 1) {                                        //分割数目大于1说明有时间
            timeStr = dates[1];
        }

        return timeStr;
    }

    public static String getCurrentDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * Uses the same seconds-to-milliseconds scaling as formatTime, but keeps both date and time,
     * with dots between the date parts.
     */
    public static String formatDateTime(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);

        long ms = calendar.getTimeInMillis();


        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String dateStr = dateFormat.format(ms * 1000);
        return dateStr;

    }

    public static String formatDate(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);

        long ms = calendar.getTimeInMillis();


        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = dateFormat.format(ms * 1000);
        return dateStr;

    }

    public static boolean isToday(long timeStamp) {
        Calendar curCalendar = Calendar.getInstance();
        curCalendar.setTimeInMillis(System.currentTimeMillis());

        Calendar previewCalendar = Calendar.getInstance();
        previewCalendar.setTimeInMillis(timeStamp * 1000);

        return isSameDay(curCalendar, previewCalendar);
    }

    /**
     * Moves the preview back one calendar day and compares it with today, so month and year
     * rollovers are left to Calendar. For example, a preview on the first of a month moves back to
     * the last day of the previous month.
     */
    private static boolean isTomorrow(long timeStamp) {
        Calendar curCalendar = Calendar.getInstance();
        curCalendar.setTimeInMillis(System.currentTimeMillis());

        Calendar previewCalendar = Calendar.getInstance();
        previewCalendar.setTimeInMillis(timeStamp * 1000);
        //往前推一天后与今天同一天，即为明天
        previewCalendar.add(Calendar.DATE, -1);

        return isSameDay(curCalendar, previewCalendar);
    }

    /**
     * Compares only year, month and day of month, so any two times within the same local day match
     * regardless of the hour.
     */
    private static boolean isSameDay(Calendar curCalendar, Calendar previewCalendar) {
        return previewCalendar.get(Calendar.YEAR) == curCalendar.get(Calendar.YEAR) &&
                previewCalendar.get(Calendar.MONTH) == curCalendar.get(Calendar.MONTH) &&
                previewCalendar.get(Calendar.DATE) == curCalendar.get(Calendar.DATE);
    }
}
