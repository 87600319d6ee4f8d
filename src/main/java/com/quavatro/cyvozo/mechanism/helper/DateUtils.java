/*
 * Turns dates and millisecond timestamps into display strings: yyyy-MM-dd dates, day gaps,
 * countdowns, "time ago" labels, chat message times and hour/minute/second durations. Most labels
 * are fetched from app string resources through AppContextUtils, and calendar comparisons use
 * Calendar instances in the device's default time zone. formatMessageTime chains the private
 * helpers in order: same calendar day gives a time of day, otherwise yesterday, then a weekday
 * name within seven days, then a resource-defined date pattern. The static dateFormat is shared by
 * daysBetween, formatDate and getToday.
 */
package com.quavatro.cyvozo.mechanism.helper;

import android.annotation.SuppressLint;

import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * date utils
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {
	/**
	 * Shared pattern for daysBetween parsing and formatDate output; strings without a time parse
	 * to midnight.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (value 1) maps to index 0.
	 */
	private static final String[] weekdayNames = new String[] {
			"日", "一", "二",
			"三", "四", "五",
			"六" };

	/**
	 * get days count between two days
	 */
	public static int daysBetween(String date1, String date2) {
		int betweenDays = 0;
		try {
			Date dateBegin = dateFormat.parse(date1);
			Date dateEnd = dateFormat.parse(date2);
			// The millisecond gap is divided down to days with truncation toward zero, e.g. a
			// 48-hour gap gives 2, while a 47-hour gap across a daylight-saving change gives 1.
			betweenDays = (int) ((dateBegin.getTime() - dateEnd.getTime())
					/ 1000 / 60 / 60 / 24);
			// Dropping the sign makes the argument order irrelevant.
			betweenDays = Math.abs(betweenDays);
		} catch (ParseException e) {
			// Unparseable input is logged and 0 is returned, the same result as two equal dates.
			e.printStackTrace();
		}
		return betweenDays;
	}

	/**
	 * Get current date using the format "YYYY-MM-DD" e.g. 2012-09-12
	 * 
	 * @return format the formated today's date (String)
	 */
	public static String getToday() {
		final Calendar cal = Calendar.getInstance();
		final int mYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, and formatDate hands it straight back to Calendar.set, so
		// no adjustment is needed.
		final int mMonth = cal.get(Calendar.MONTH);
		final int mDay = cal.get(Calendar.DAY_OF_MONTH);

		return formatDate(mYear, mMonth, mDay);
	}

	/**
	 * Return a new date String using the format "YYYY-MM-DD" e.g. 2012-09-12
	 * 
	 * @return formated date
	 */

	public static String formatDate(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// month must be zero-based as Calendar.set expects; the default lenient Calendar rolls
		// out-of-range values over, e.g. month 12 becomes January of the next year.
		cal.set(year, month, day);
		Date resultDate = cal.getTime();
		return dateFormat.format(resultDate);
	}
 
	/**
	 * Compares the current year with the year of time, both in the default time zone.
	 */
	private static boolean isSameYear(long time) {
		Calendar cal = Calendar.getInstance();
		final int curYear = cal.get(Calendar.YEAR);
		cal.setTime(new Date(time));
		final int targetYear = cal.get(Calendar.YEAR);
		return curYear == targetYear;
	}

	private static String formatMonthDay(long millis) {
		SimpleDateFormat format = new SimpleDateFormat(
				"MM月dd日");
		Date date = new Date(millis);
		return format.format(date);
	}

	private static String formatSlashDate(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		Date date = new Date(millis);
		return format.format(date);
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatDateAfter30Days() {
		Calendar cal = Calendar.getInstance();
		// Adds 30 calendar days to now, keeping the current time of day.
		cal.add(Calendar.DATE, 30);
		Date resultDate = cal.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(resultDate);
	}

	public static long getTimeAfter30Days() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 30);
		Date resultDate = cal.getTime();
		return resultDate.getTime();
	}

	/**
	 * 得到日期的星期
	 */
	private static String getWeekdayName(Calendar calendar) {
		return "星期" + weekdayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
 
	/**
	 * 拼装日期
	 */
	public static String formatCountdown(long timeStart, long timeEnd) {
		String strMessage = "";
		// Whole seconds of the span, then split into days, hours, minutes and seconds, each
		// component a remainder of the next larger unit.
		long remain = (timeEnd - timeStart) / 1000;
		long seconds = remain % 60;
		long minutes = (remain / 60) % 60;
		long hours = (remain / 3600) % 24;
		long days = (remain / 3600 / 24);

		// Java remainders keep the sign, so any span of one second or more in the past makes at
		// least one component negative and reads as "right now".
		if (days < 0 || hours < 0 || minutes < 0 || seconds < 0) {
			strMessage = AppContextUtils.getString(R.string.live_announcement_rightnow);
			return strMessage;
		}

		// At 30 days or more the start time itself is shown as a full date instead of a countdown.
		if (days >= 30) {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy年MM月dd日");
			return format.format(timeStart);
		}
		// Whole days hide any hours and minutes.
		if (0 != days) {
			strMessage = AppContextUtils.getString(R.string.live_record_days,
					String.valueOf(days));
			return strMessage;
		}

		// Hours are appended first; if minutes is non-zero both are wrapped together and returned,
		// e.g. 5400 s gives 1 hour plus 30 minutes inside live_record_starttime.
		if (0 != hours) {
			strMessage += hours
					+ AppContextUtils.getString(R.string.live_announcement_hour);
		}

		if (0 != minutes) {
			strMessage += minutes
					+ AppContextUtils.getString(R.string.live_announcement_minute);
			strMessage = AppContextUtils
					.getString(R.string.live_record_starttime, strMessage);
			return strMessage;
		}

		// With minutes at zero, leftover seconds are shown as one minute, e.g. 3605 s gives the
		// hour text plus 1 minute and 45 s gives 1 minute.
		if (0 != seconds) {
			if (0 == minutes) {
				strMessage += 1
						+ AppContextUtils
								.getString(R.string.live_announcement_minute);
				strMessage = AppContextUtils.getString(R.string.live_record_starttime,
						strMessage);
				return strMessage;
			}
			strMessage = seconds
					+ AppContextUtils.getString(R.string.live_announcement_second);
			strMessage = AppContextUtils.getString(R.string.live_record_starttime,
					strMessage);
		} else if (0 != hours) {
			// An exact whole number of hours is wrapped unchanged; a span under one second falls
			// to the else and reads as "right now".
			strMessage = AppContextUtils.getString(R.string.live_record_starttime,
					strMessage);
		} else {
			strMessage = AppContextUtils.getString(R.string.live_announcement_rightnow);
			return strMessage;
		}
		return strMessage;
	}

	public static String formatRelativeTime(long ctime) {
		String simpleTime;
		// Non-positive timestamps are treated as unknown and shown as "just now".
		if (ctime < 1) {
			simpleTime = AppContextUtils.getAppContext().getString(R.string.chat_time_justnow);
		} else {
			// Elapsed seconds; a future ctime gives a negative value, which lands in the first
			// branch as "just now".
			long s = (System.currentTimeMillis() - ctime) / 1000;
			if (s < 1 * 60) {
				simpleTime = AppContextUtils.getAppContext().getString(R.string.chat_time_justnow);
			} else if (s < 60 * 60) {
				// Integer division truncates each unit, e.g. 7199 s reaches the hour branch and
				// gives 1 hour.
				simpleTime = s / 60 + AppContextUtils.getAppContext().getString(R.string.min_ago_str);
			} else if (s < 24 * 60 * 60) {
				simpleTime = s / 60 / 60 + AppContextUtils.getAppContext().getString(R.string.hour_ago_str);
			} else if (s < 30 * 24 * 60 * 60) {
				simpleTime = s / 60 / 60 / 24 + AppContextUtils.getAppContext().getString(R.string.day_ago_str);
			} else {
				// Past 30 days an absolute date is shown: month and day in the current year, full
				// yyyy/MM/dd otherwise.
				if (isSameYear(ctime)) {
					simpleTime = formatMonthDay(ctime);
				} else {
					simpleTime = formatSlashDate(ctime);
				}
			}
		}
		return simpleTime;
	}

	public static String formatRelativeTimeCompact(long ctime) {
		String simpleTime;
		// Unlike formatRelativeTime, a non-positive timestamp yields the literal "0", and no
		// 30-day cutoff applies.
		if (ctime < 1) {
			simpleTime = "0";
		} else {
			Long s = (System.currentTimeMillis() - ctime) / 1000;
			if (s < 1 * 60) {
				simpleTime = AppContextUtils.getAppContext().getString(R.string.chat_time_justnow);
			} else if (s < 60 * 60) {
				simpleTime = s / 60 + AppContextUtils.getAppContext().getString(R.string.min_ago_str);
			} else if (s < 24 * 60 * 60) {
				// One is added to the truncated hours, so both 3600 s and 7199 s read as 2 hours.
				simpleTime = s / 60 / 60 + 1 + AppContextUtils.getAppContext().getString(R.string.hour_ago_str);
			} else {
				simpleTime = s / 60 / 60 / 24
						+ AppContextUtils.getAppContext().getString(R.string.day_ago_str);
			}
		}
		return simpleTime;
	}

	public static String formatMessageTime(long curTimeMillis, long timestamp) {
		String timeStr;
		// Digit-count check: a timestamp with fewer digits than the current millis is taken as
		// seconds and scaled up, e.g. a 10-digit value against a 13-digit clock.
		if (String.valueOf(timestamp).length() < String.valueOf(curTimeMillis).length()) {
			timestamp *= 1000;
		}
		try {
			Calendar curCalendar = Calendar.getInstance();
			curCalendar.setTimeInMillis(curTimeMillis);
			Calendar chatCalendar = Calendar.getInstance();
			chatCalendar.setTimeInMillis(timestamp);

			if (isSameCalendarDay(curCalendar, chatCalendar)) {
				// 同一天的特殊格式显示
				timeStr = formatTimeOfDay(chatCalendar);
			} else {
				// 按照：昨天/星期/年月日的格式
				if (isYesterday(curTimeMillis, timestamp)) {
					timeStr = AppContextUtils.getString(R.string.sinxi_time_yesterday);
				} else if (isWithinLastWeek(curTimeMillis, timestamp)) {
					timeStr = getWeekdayName(chatCalendar);
				} else {
					// The pattern comes from a string resource, so the date layout follows the
					// app's resources.
					String dateFromatStr = AppContextUtils.getString(R.string.sixin_time_date_format);
					SimpleDateFormat dateFormat = new SimpleDateFormat(dateFromatStr);
					timeStr = dateFormat.format(chatCalendar.getTime());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while formatting falls back to "just now".
			timeStr = AppContextUtils.getString(R.string.chat_time_justnow);
		}

		return timeStr;
	}

	/**
	 * timestamp消息记录离当前时间几天的间隔，如果在一个星期内返回true，否则false.注：同一天也认为是有星期
	 */
	private static boolean isWithinLastWeek(long curTimeMillis, long timestamp) {
		Calendar curCalendar = Calendar.getInstance();
		curCalendar.setTimeInMillis(curTimeMillis);
		Calendar chatCalendar = Calendar.getInstance();
		chatCalendar.setTimeInMillis(timestamp);
		// Moving the message seven days forward and finding it still after now means it is under
		// seven days old, measured to the millisecond.
		chatCalendar.add(Calendar.DAY_OF_MONTH, 7);
		 
		return chatCalendar.compareTo(curCalendar) > 0;
	}

	private static boolean isYesterday(long curTimeMillis, long timestamp) {
		Calendar curCalendar = Calendar.getInstance();
		curCalendar.setTimeInMillis(curTimeMillis);
		Calendar chatCalendar = Calendar.getInstance();
		chatCalendar.setTimeInMillis(timestamp);
		// Yesterday means the message, moved one day forward, lands on now's calendar date, so
		// Calendar handles month and year boundaries.
		chatCalendar.add(Calendar.DAY_OF_MONTH, 1);
		return isSameCalendarDay(curCalendar, chatCalendar);
	}

    private static boolean isSameCalendarDay(Calendar curCalendar, Calendar chatCalendar) {
        // Only year, month and day fields are compared; time of day is ignored.
        return chatCalendar.get(Calendar.YEAR) == curCalendar.get(Calendar.YEAR) &&
				chatCalendar.get(Calendar.MONTH) == curCalendar.get(Calendar.MONTH) &&
				chatCalendar.get(Calendar.DAY_OF_MONTH) == curCalendar.get(Calendar.DAY_OF_MONTH);
    }

	public static boolean isSameDay(long curTimeMillis, long timestamp) {
		Calendar curCalendar = Calendar.getInstance();
		curCalendar.setTimeInMillis(curTimeMillis);
		Calendar lastCalender = Calendar.getInstance();
		lastCalender.setTimeInMillis(timestamp);
		return isSameCalendarDay(curCalendar, lastCalender);
	}

	private static String formatTimeOfDay(Calendar chatCalendar) {
		chatCalendar.get(Calendar.HOUR_OF_DAY);
		// The time-of-day pattern also comes from a string resource.
		String formatStr = AppContextUtils.getString(R.string.chat_time_format_today_zero);
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);

		return sdf.format(chatCalendar.getTime());

	}

	/**
	 * 将秒数格式化为“X小时X分X秒”的形式，超过99小时时返回99:59:59
	 */
	public static String formatDuration(long period) {
		String timeStr;
		// Zero or negative periods give a fixed zero string.
		if (period <= 0) {
			timeStr = "0分0秒";
		} else {
			long minute = period / 60;
			// Under an hour only minutes and seconds are shown, each padded, e.g. 125 s gives
			// "02分05秒".
			if (minute < 60) {
				long second = period % 60;
				timeStr = padTwoDigits(minute) + "分" + padTwoDigits(second) + "秒";
			} else {
				long hour = minute / 60;
				// More than 99 hours returns a clock-style cap instead of the unit format.
				if (hour > 99)
					return "99:59:59";
				minute = minute % 60;
				// Seconds are what remains after whole hours and minutes, e.g. 3725 s gives hour
				// 1, minute 2, second 5, so "01小时02分05秒".
				long second = period - hour * 3600 - minute * 60;
				if (hour == 0) {
					timeStr = padTwoDigits(minute) + "分" + padTwoDigits(second) + "秒";
				} else {
					timeStr = padTwoDigits(hour) + "小时" + padTwoDigits(minute)
							+ "分" + padTwoDigits(second) + "秒";
				}
			}
		}

		return timeStr;
	}

	public static String padTwoDigits(long value) {
		String retStr;
		// Only 0 to 9 get a leading zero; negative and larger values print as is, e.g. 7 gives
		// "07" and 123 gives "123".
		if (value >= 0 && value < 10) {
			retStr = "0" + Long.toString(value);
		} else {
			retStr = "" + value;
		}

		return retStr;
	}
}
