/*
 * Formats millisecond durations as minutes:seconds and drops leftover milliseconds: 203000 gives
 * "3:23" and 65500 gives "1:05".
 */
package com.quavatro.cyvozo.common.audio;

@Deprecated
public class TimeFormatter {
	/**
	 * 将毫秒表示的时间显示为分:秒格式的类似3:23
	 * 
	 * @param time
	 *            time 毫秒 精确到秒
	 * @return 分:秒字符串
	 */
	@Deprecated
	public static String formatDuration(int time) {
		if (time != 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(time / (60 * 1000)).append(":");

			time %= (60 * 1000);
			int s = time / 1000;
			if (s < 10) {
				sb.append("0" + s);
			} else {
				sb.append(s);
			}
			return sb.toString();
		}
		return "0:00";
	}

	public static String formatDurationLong(long time) {
		if (time != 0) {
			// The cast truncates to int, so values beyond the int range wrap before formatting.
			return formatDuration((int) time);
		}
		return "0:00";
	}
}
