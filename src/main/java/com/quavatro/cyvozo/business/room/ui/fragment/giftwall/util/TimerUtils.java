/*
 * Cancels a DelayedTaskRunner if it is non-null. Anything cancel throws is logged instead of
 * raised, so teardown code can call it unconditionally.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.giftwall.util;

import com.quavatro.cyvozo.base.utils.concurrent.task.DelayedTaskRunner;
import com.quavatro.cyvozo.base.utils.log.Logger;

public class TimerUtils {
    public static void releaseTimer(DelayedTaskRunner timer) {
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Throwable e) {
            Logger.error("TimerUtils", "releaseTimer", e);
        }
    }
}
