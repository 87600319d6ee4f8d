/*
 * Checks whether the device's Build manufacturer, device and product fields all match fixed
 * values.
 */
package com.quavatro.cyvozo.common.helper;

import android.os.Build;

public class DeviceUtils {

    public static boolean isBlankDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("") && Build.DEVICE.startsWith("") && Build.PRODUCT.startsWith("");
    }
}
