package com.quavatro.cyvozo.business.push;

import android.os.Build;

/**
 * The Oppo push channel, found on Oppo's own systems.
 */
public class OppoPushManager {

    public static boolean isSupported() {
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        return brand.contains("oppo") || brand.contains("oneplus") || brand.contains("realme");
    }

    /**
     * The Oppo push SDK is not part of this build, so no register id is ever handed over.
     */
    public static String getPushToken() {
        return null;
    }
}
