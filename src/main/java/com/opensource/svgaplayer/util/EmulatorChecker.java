/*
 * Reports whether one specific shared library file exists under /system/lib, and treats any error
 * during the check as absent.
 */
package com.opensource.svgaplayer.util;

import android.util.Log;

import java.io.File;

public class EmulatorChecker {
    private static final String TAG = "VirtualBoxUtil";


    /**
     * 雷电模拟器有此文件
     */
    public static boolean hasEmulatorLib() {
        File file = new File("/system/lib/libldutils.so");
        boolean isLeidian = false;
        try {
            isLeidian = file.exists();
        } catch (Throwable e) {
            // Any throwable from the existence check, such as a security refusal, is logged and
            // leaves the result false.
            Log.e(TAG, "isLeidian", e);
        }
        return isLeidian;
    }
}
