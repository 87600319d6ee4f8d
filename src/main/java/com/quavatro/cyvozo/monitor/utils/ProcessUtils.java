/*
 * Returns the calling process's pid through android.os.Process.myPid.
 */
package com.quavatro.cyvozo.monitor.utils;

import android.os.Process;

public class ProcessUtils {

    public static int getCurrentPid() {
        return Process.myPid();
    }
}
