/*
 * Treats two times as close when their absolute gap, truncated to whole minutes, is under five.
 */
package com.quavatro.cyvozo.business.imchat.ui.utils;

import java.util.Date;

public class TimeGapChecker implements DateGapCondition {
    @Override
    public boolean isWithinInterval(Date date1, Date date2) {
        final long minutes = Math.abs(date2.getTime() - date1.getTime()) / 1000 / 60;
        return minutes < 5;
    }
}
