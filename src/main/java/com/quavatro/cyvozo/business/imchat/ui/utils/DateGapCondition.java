package com.quavatro.cyvozo.business.imchat.ui.utils;

import java.util.Date;

/**
 * Decides whether two consecutive messages are close enough in time to hide the later one's
 * timestamp.
 */
public interface DateGapCondition {
    /**
     *
     * @param date1 上一条消息的时间
     * @param date2 当前消息的时间
     * @return 如果在指定某区间内就不显示当前消息的时间,如果在区间外（包括边际点）,就显示时间
     */
    boolean isWithinInterval(Date date1, Date date2);
}
