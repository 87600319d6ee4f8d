package com.quavatro.cyvozo.common.helper;

/**
 * Times shown to the user.
 */
public class TimeUtils {

    /**
     * A play time in seconds as m:ss, or h:mm:ss from an hour on (125 gives "2:05").
     */
    public static String formatDuration(long seconds) {
        return CommonUtils.formatDuration(seconds * 1000);
    }
}
