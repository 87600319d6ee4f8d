package com.netease.LDNetDiagnoUtils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the NetEase network diagnosis SDK's utilities (not served by a registry).
 */
public class LDNetUtil {

    /**
     * The mobile operator's name from the telephony service, or "" without one.
     */
    public static String getMobileOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
