/*
 * Shortens a view count: above 99999999 it divides by 100000000 and appends e, above 9999 by 10000
 * and appends w, otherwise the plain number.
 */
package com.quavatro.cyvozo.business.main.home.util;

import java.text.NumberFormat;

public class ViewCountFormatter {

    public static String formatViewCount(long num) {
        String viewnum = num + "";
        if (num > 99999999) {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(1);
            viewnum = numberFormat.format(num / 100000000f) + "e";
        } else if (num > 9999) {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(1);
            // Example: 123456 gives 12.3456, formatted with at most one fraction digit as 12.3w;
            // the separator follows the default locale.
            viewnum = numberFormat.format(num / 10000f) + "w";
        }
        return viewnum;
    }
}
