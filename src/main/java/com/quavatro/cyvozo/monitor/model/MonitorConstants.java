/*
 * Shared constants for the monitors, plus helpers that resolve storage directories. Each path
 * helper reads from Environment or from the Context held by MonitorFactory's monitor context. It
 * catches any Throwable and returns an empty string instead of failing, which is why all of them
 * can be marked NonNull.
 */
package com.quavatro.cyvozo.monitor.model;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.monitor.MonitorFactory;

public class MonitorConstants {

    /**
     * Business keys that identify the memory, behavior and CPU monitors.
     */
    public static final String BIZ_MEMORY = "monitor_memory";
    public static final String BIZ_BEHAVIOR = "monitor_behavior";
    public static final String BIZ_CPU = "monitor_cpu";

    public static final String DEFAULT_MONITOR_PATH = "MonitorLog";

    /**
     * Size-unit codes, consecutive from 1 for bytes up to 4 for gigabytes.
     */
    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /**
     * Weights for the three lag bands, each 1.5 times the one below it. The bands defined below
     * run 50 to 99, 100 to 199, and 200 upward, and the high band has no upper bound.
     */
    public static final double SMOOTH_LOW_WEIGHT = 1.0;
    public static final double SMOOTH_MID_WEIGHT = 1.5;
    public static final double SMOOTH_HI_WEIGHT = 2.25;

    /**
     * 页面卡顿-低档下界
     */
    public static final long SMOOTH_LOW_LAG_L_LIMIT = 50;
    /**
     * 页面卡顿-低档上界
     */
    public static final long SMOOTH_LOW_LAG_H_LIMIT = 99;
    /**
     * 页面卡顿-中档下界
     */
    public static final long SMOOTH_MID_LAG_L_LIMIT = 100;
    /**
     * 页面卡顿-中档上界
     */
    public static final long SMOOTH_MID_LAG_H_LIMIT = 199;
    /**
     * 页面卡顿-高档下界
     */
    public static final long SMOOTH_HI_LAG_L_LIMIT = 200;

    public static final long ACTIVITY_CREATE_MINUS = 700;

    @NonNull
    public static String getDefaultDataPath() {
        String path = "";
        try {
            // Joins the data directory, a /data/ segment and the package name, so /data plus
            // com.example.app gives /data/data/com.example.app. If the monitor context or its
            // Context is not available yet, the exception is swallowed and the empty default is
            // returned.
            path = Environment.getDataDirectory() + "/data/" + MonitorFactory.getMonitorContext().getContext().getPackageName();
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
        return path;
    }

    @NonNull
    public static String getSdRootPath() {
        String path = "";
        try {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
        return path;
    }

    @NonNull
    public static String getExtCachePath() {
        String path = "";
        try {
            // getExternalCacheDir can return null when shared storage is unavailable. The
            // resulting exception is caught and the empty string is returned.
            path = MonitorFactory.getMonitorContext().getContext().getExternalCacheDir().getAbsolutePath();
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
        return path;
    }

    @NonNull
    public static String getExtFilesPath() {
        String path = "";
        try {
            path = MonitorFactory.getMonitorContext().getContext().getExternalFilesDir("").getAbsolutePath();
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
        return path;
    }

    @NonNull
    public static String getInnerCachePath() {
        String path = "";
        try {
            path = MonitorFactory.getMonitorContext().getContext().getCacheDir().getAbsolutePath();
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
        return path;
    }

    @NonNull
    public static String getInnerFilesPath() {
        String path = "";
        try {
            path = MonitorFactory.getMonitorContext().getContext().getFilesDir().getAbsolutePath();
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
        return path;
    }

}
