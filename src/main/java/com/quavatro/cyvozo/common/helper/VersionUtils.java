/*
 * Turns a version name into an integer by deleting every non-digit and scaling runs of one to
 * three digits up to four digits.
 */
package com.quavatro.cyvozo.common.helper;

import com.quavatro.cyvozo.mechanism.config.AppConfig;

import java.util.regex.Pattern;

public class VersionUtils {

    /**
     * 获取Verson的数字表示.
     * 例如: 2.2.0 -> 2200, 2.2 -> 2200, 2.22 -> 2220
     */
    public static int getAppVersionCode() {
        String regEx = "[^0-9]";// 匹配非数字
        Pattern p = Pattern.compile(regEx);
        return toVersionNumber(p.matcher(AppConfig.getVersionName()).replaceAll("").trim());
    }

    // Pads a digit string of up to three digits to a four-digit number.
    private static int toVersionNumber(String str) {
        // An empty string maps to 0. Four or more digits pass unscaled, so "10.1.1" gives 1011,
        // and more digits than an int can hold make Integer.valueOf throw NumberFormatException.
        int num = str.isEmpty() ? 0 : Integer.valueOf(str);
        switch (str.length()) {
            case 0:
                num = 0;
                break;

            case 1:
                num *= 1000;
                break;

            case 2:
                num *= 100;
                break;

            case 3:
                num *= 10;
                break;

            default:
                break;
        }
        return num;
    }

    public static int parseVersionCode(String version) {
        String regEx = "[^0-9]";// 匹配非数字
        Pattern p = Pattern.compile(regEx);
        return toVersionNumber(p.matcher(version).replaceAll("").trim());
    }
}
