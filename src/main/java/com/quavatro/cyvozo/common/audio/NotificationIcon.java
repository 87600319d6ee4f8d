/*
 * Chooses which drawable to use as the notification icon, returning a compatibility icon instead
 * of the default on certain device brands when a build flag asks for it.
 */
package com.quavatro.cyvozo.common.audio;

import android.os.Build;
import android.support.annotation.DrawableRes;

import java.util.Locale;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidConfig;

public class NotificationIcon {
    /**
     * Uppercased with Locale.ROOT so the substring checks below do not depend on the device
     * language; the flags are computed once, when the class loads.
     */
    static String brand = Build.BRAND.toUpperCase(Locale.ROOT);
    static boolean isHuawei = brand.contains("HUAWEI");
    static boolean isHonor = brand.contains("HONOR");
    static boolean isOppo = brand.contains("OPPO");
    static boolean isVivo = brand.contains("VIVO");
    static boolean isSamsung = brand.contains("SAMSUNG");
    static boolean isNubia = brand.contains("NUBIA");

    private static boolean isCompatBrand() {
        return AndroidConfig.NEEDS_ICON_COMPAT && (isNubia || isHuawei || isHonor || isOppo || isVivo || isSamsung);
    }

    @DrawableRes
    public static int pickIcon(@DrawableRes int iconDefault, @DrawableRes int iconCompat) {
        if (!isCompatBrand()) {
            return iconDefault;
        } else {
            return iconCompat;
        }
    }

    @DrawableRes
    public static int getPushIcon() {

        return pickIcon(R.drawable.push_icon, R.drawable.ic_launcher);
    }
}
