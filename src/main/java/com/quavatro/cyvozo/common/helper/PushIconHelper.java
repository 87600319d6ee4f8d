/*
 * Picks the notification icon resource. The compat icon is used when the compat-icon feature flag
 * is on and the device brand is one of six listed vendors; otherwise the default icon is used.
 */
package com.quavatro.cyvozo.common.helper;

import android.os.Build;
import android.support.annotation.DrawableRes;

import java.util.Locale;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;

public class PushIconHelper {
    /**
     * Brand checks are computed once, at class load. Upper-casing with Locale.ROOT lets "Huawei"
     * match "HUAWEI" whatever the device language.
     */
    static String  brand     = Build.BRAND.toUpperCase(Locale.ROOT);
    static boolean isHuawei  = brand.contains("HUAWEI");
    static boolean isHonor   = brand.contains("HONOR");
    static boolean isOppo    = brand.contains("OPPO");
    static boolean isVivo    = brand.contains("VIVO");
    static boolean isSamsung = brand.contains("SAMSUNG");
    static boolean isNubia   = brand.contains("NUBIA");

    private static boolean isVendorRom() {
        // The flag is read on every call, so changing it affects later results, while the brand
        // flags stay fixed.
        boolean b = AndroidFeatures.compatIconEnabled;
        boolean bRet = b && (isNubia || isHuawei || isHonor || isOppo || isVivo || isSamsung);
        return bRet;
    }

    @DrawableRes
    public static int chooseIcon(@DrawableRes final int defaultIcon, @DrawableRes final int compatIcon) {
        boolean isCompat = isVendorRom();
        return isCompat ? compatIcon : defaultIcon;
    }

    @DrawableRes
    public static int getPushIcon() {
        return chooseIcon(R.drawable.push_icon, R.drawable.ic_launcher);
    }
}
