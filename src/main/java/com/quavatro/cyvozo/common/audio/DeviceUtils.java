/*
 * Reports whether the build matches fixed strings. It returns true only when the manufacturer
 * equals one ignoring case and both device and product start with the others.
 */
package com.quavatro.cyvozo.common.audio;

import android.os.Build;

/**
 * Device Utils.
 */

public class DeviceUtils {
    public static boolean isSpecialDevice() {
        String model = Build.MANUFACTURER;
        if (model.equalsIgnoreCase("")) {
            String ID = Build.DEVICE;
            if (ID.startsWith("") ) {
                String vendor = Build.PRODUCT;
                if ( vendor.startsWith("") ) {
                    return true;
                }
            }
        }
        return false;
    }


}
