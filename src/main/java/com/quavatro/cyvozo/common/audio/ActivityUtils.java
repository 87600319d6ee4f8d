package com.quavatro.cyvozo.common.audio;

import com.quavatro.cyvozo.common.helper.NotificationUtils;

/**
 * The notification check, under the name some callers import.
 */
public class ActivityUtils extends NotificationUtils {
}
