/*
 * Turns counts into short display strings with either Chinese unit characters or the Latin letters
 * k and w.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.feed;

import java.text.DecimalFormat;

public class CountFormatter {
    /**
     * 数字转换:五位→x.xx万 <br>
     * 104215→10.42万
     */
    public static String formatWanCount(int count) {
        String formatStr = "";
        // The test is strictly greater, so exactly 10000 prints as "10000", not "1.00万".
        if (count > 10000) {
            float temp = (float) count / 10000;
            DecimalFormat df = new DecimalFormat("0.00");
            formatStr = df.format(temp) + "万";
        } else {
            formatStr = count + "";
        }

        return formatStr;
    }

    /**
     * 数字转换:千、万、百万级 <br>
     * 105→105
     * 1544→1.5k
     * 10000→1w
     * 12555→1.2w
     */
    public static String formatCompactCount(long times, boolean isCn) {
        StringBuilder value = new StringBuilder();
        String time = "";
        if (times <= 999) {
            value.append(time + times);
        } else if (times <= 9999 && times > 999) {
            // Truncates rather than rounds: 1999 gives t=1, bnumn=999, b=9, so "1.9k"; 3000 gives
            // b=0, so "3k" with no ".0".
            int t = (int) times / 1000;
            int bnumn = (int) times - 1000 * t;
            int b = bnumn / 100;
            if (b > 0) {
                value.append(String.valueOf(t)).append(".").
                        append(String.valueOf(b)).append((isCn ? "千" : "k"));
            } else {
                value.append(String.valueOf(t)).append((isCn ? "千" : "k"));
            }
        } else if (times < 1000000) {
            // Same truncation one unit up: 99999 gives w=9, tnum=9999, t=9, so "9.9w"; 500000
            // gives w=50, t=0, so "50w".
            int w = (int) times / 10000;
            int tnum = (int) times - 10000 * w;
            int t = tnum / 1000;
            if (t > 0) {
                value.append(String.valueOf(w)).append(".").append(String.valueOf(t)).append((isCn ? "万" : "w"));
            } else {
                value.append(String.valueOf(w)).append((isCn ? "万" : "w"));
            }
        } else if (times < 10000000) {
            // From one million upward only whole ten-thousands are shown, e.g. 2345678 becomes
            // "234w".
            int w = (int) times / 10000;
            value.append(String.valueOf(w)).append((isCn ? "万" : "w"));
        } else {
            // Ten million and above is capped at a fixed "999" label instead of the real count.
            value.append((isCn ? "999万" : "999w"));
        }
        return value.toString();
    }
}
