/*
 * Turns a view count into a short label: counts up to 9999 stay plain digits, larger ones are
 * divided by 10000 and shown with at most one fraction digit plus "w". formatCountWithUnit does
 * the same up to 99999999 and divides by 100000000 with an "E" suffix above that.
 */
package com.quavatro.cyvozo.business.main.home.format;

import java.text.NumberFormat;

/**
 * 观看数格式化
 */

public class ViewCountFormatter {

    public static String formatCount(long num) {
        String viewnum = num + "";
        if (num > 9999) {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(1);
            // NumberFormat rounds to one fraction digit and adds locale grouping, e.g. 12345 gives
            // 1.2345, which prints as "1.2w".
            viewnum = numberFormat.format((float) num / 10000) + "w";
        } else if (num > 99999) {
            viewnum = "10w+";
        }
        return viewnum;
    }

    public static String formatCountWithUnit(long num) {
        String viewnum = num + "";
        if (num > 9999 && num <= 99999999L) {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(1);
            viewnum = numberFormat.format((float) num / 10000) + "w";
        } else if (num > 99999999L){
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(1);
            // Example: 123456789 becomes about 1.23 after the float division, which prints as
            // "1.2E".
            viewnum = numberFormat.format((float) num / 100000000) + "E";
        }
        return viewnum;
    }
}
