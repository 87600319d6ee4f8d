/*
 * Validates IPv4 text by splitting on dots and checking each part by hand, with no lookup or
 * library parsing.
 */
package com.quavatro.cyvozo.mechanism.http;

import android.text.TextUtils;

/**
 * Checks of ip address text.
 */
public final class IpAddressUtils {

    private IpAddressUtils() {
    }

    /**
     * True for a dotted IPv4 address: four parts of 0 to 255, without leading zeros.
     */
    public static boolean isValidAddress(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        // The -1 limit keeps trailing empty parts, so "1.2.3.4." gives five parts and is rejected
        // instead of passing as four.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            // At most three characters keeps parseInt far from overflow. "01" fails the
            // leading-zero test, while "0" passes.
            if (part.isEmpty() || part.length() > 3 || (part.length() > 1 && part.charAt(0) == '0')) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                if (!Character.isDigit(part.charAt(i))) {
                    return false;
                }
            }
            // Three digits can still reach 999, so "256" is caught here.
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
