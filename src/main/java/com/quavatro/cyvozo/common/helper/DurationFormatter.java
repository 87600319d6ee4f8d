/*
 * Formats a millisecond duration as minutes and zero-padded seconds: 125000 gives 2 minutes with
 * 5000 ms left, so "2:05", and zero gives "0:00".
 */
package com.quavatro.cyvozo.common.helper;

@Deprecated
public class DurationFormatter {

	/**
	 * 把毫妙转成分钟
	 * 
	 * @param duration
	 *            毫秒为单位
	 * @return
	 */
	@Deprecated
	public static String formatDuration(int duration) {
		String result;
		if (0 != duration) {
			StringBuilder item = new StringBuilder();
			item.append(duration / (1000 * 60)).append(":");
			int sec = (duration % (1000 * 60)) / 1000;
			if (sec < 10) {
				item.append("0" + sec);
			} else {
				item.append(sec);
			}
			result = item.toString();
		} else {
			result = "0:00";
		}
		return result;
	}

    public static String formatDuration(long duration) {
        if (0 == duration) {
            return "0:00";
        }

        // Non-zero long values are cast to int and formatted by the int version.
        return formatDuration((int)duration);
    }
}
