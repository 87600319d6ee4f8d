/*
 * Static registry that holds one monitor context and one instance of each of nine monitor types,
 * exposed through plain getters. init() stores the debug flag, binds the context, then creates
 * every monitor implementation, so all getters return null until init() has run and none of them
 * create anything lazily. Calling init() again replaces each field with a new object;
 * bindMonitorContext() can also be called alone to swap the context while keeping the existing
 * monitors.
 */
package com.quavatro.cyvozo.monitor;

import android.content.Context;

import com.quavatro.cyvozo.monitor.api.AnrMonitor;
import com.quavatro.cyvozo.monitor.api.BehaviorMonitor;
import com.quavatro.cyvozo.monitor.api.BlockMonitor;
import com.quavatro.cyvozo.monitor.api.CpuMonitor;
import com.quavatro.cyvozo.monitor.api.CrashMonitor;
import com.quavatro.cyvozo.monitor.api.MemoryMonitor;
import com.quavatro.cyvozo.monitor.api.MonitorContext;
import com.quavatro.cyvozo.monitor.api.PowerMonitor;
import com.quavatro.cyvozo.monitor.api.StorageMonitor;
import com.quavatro.cyvozo.monitor.api.TrafficMonitor;
import com.quavatro.cyvozo.monitor.impl.AnrMonitorImpl;
import com.quavatro.cyvozo.monitor.impl.BehaviorMonitorImpl;
import com.quavatro.cyvozo.monitor.impl.BlockMonitorImpl;
import com.quavatro.cyvozo.monitor.impl.CpuMonitorImpl;
import com.quavatro.cyvozo.monitor.impl.CrashMonitorImpl;
import com.quavatro.cyvozo.monitor.impl.MemoryMonitorImpl;
import com.quavatro.cyvozo.monitor.impl.MonitorContextImpl;
import com.quavatro.cyvozo.monitor.impl.PowerMonitorImpl;
import com.quavatro.cyvozo.monitor.impl.StorageMonitorImpl;
import com.quavatro.cyvozo.monitor.impl.TrafficMonitorImpl;
import com.quavatro.cyvozo.monitor.utils.ActivityHelper;

public class MonitorFactory {
    /**
     * Uses the simple class name, so the tag is "MonitorFactory".
     */
    public static final String TAG = MonitorFactory.class.getSimpleName();
    /**
     * Public and mutable; every init() call overwrites it with its debug argument.
     */
    public static boolean isDebug = false;
    /**
     * Set only by bindMonitorContext(), either through init() or by a direct call.
     */
    private static MonitorContext monitorContext;

    private static AnrMonitor anrMonitor;
    private static BlockMonitor blockMonitor;
    private static CpuMonitor cpuMonitor;
    private static CrashMonitor crashMonitor;
    private static MemoryMonitor memoryMonitor;
    private static PowerMonitor powerMonitor;
    private static StorageMonitor storageMonitor;
    private static TrafficMonitor trafficMonitor;
    private static BehaviorMonitor behaviorMonitor;

    /**
     * 初始化
     */
    public static void init(Context ctx, boolean debug, String rootDir) {
        isDebug = debug;

        // Bound before any monitor is created, so getMonitorContext() already returns the new
        // context while the monitors below are constructed.
        bindMonitorContext(ctx, rootDir);

        // Each step assigns a fresh implementation to its field, replacing any instance from an
        // earlier init().
        initAnrMonitor();
        initBlockMonitor();
        initCpuMonitor();
        initCrashMonitor();
        initMemoryMonitor();
        initPowerMonitor();
        initStorageMonitor();
        initTrafficMonitor();
        initBehaviorMonitor();
    }

    public static void bindMonitorContext(Context ctx, String rootDir) {
        // A new context object on each call, so a rebind replaces the old one instead of updating
        // it.
        monitorContext = new MonitorContextImpl();
        monitorContext.bindContext(ctx);
        monitorContext.setMonitorPath(rootDir);

        // The activity helper singleton is initialized with the same Context every time a context
        // is bound.
        ActivityHelper.getInstance().init(ctx);
    }

    /**
     * Null until bindMonitorContext() has run.
     */
    public static MonitorContext getMonitorContext() {
        return monitorContext;
    }

    /**
     * Returns the field as is: null before init(), otherwise the instance from the latest init().
     */
    public static AnrMonitor getAnrMonitor() {
        return anrMonitor;
    }

    public static BlockMonitor getBlockMonitor() {
        return blockMonitor;
    }

    public static CpuMonitor getCpuMonitor() {
        return cpuMonitor;
    }

    public static CrashMonitor getCrashMonitor() {
        return crashMonitor;
    }

    public static MemoryMonitor getMemoryMonitor() {
        return memoryMonitor;
    }

    public static PowerMonitor getPowerMonitor() {
        return powerMonitor;
    }

    public static StorageMonitor getStorageMonitor() {
        return storageMonitor;
    }

    public static TrafficMonitor getTrafficMonitor() {
        return trafficMonitor;
    }

    public static BehaviorMonitor getBehaviorMonitor() {
        return behaviorMonitor;
    }

    private static void initAnrMonitor() {
        anrMonitor = new AnrMonitorImpl();
    }

    private static void initBlockMonitor() {
        blockMonitor = new BlockMonitorImpl();
    }

    private static void initCpuMonitor() {
        cpuMonitor = new CpuMonitorImpl();
    }

    private static void initCrashMonitor() {
        crashMonitor = new CrashMonitorImpl();
    }

    private static void initMemoryMonitor() {
        memoryMonitor = new MemoryMonitorImpl();
    }

    private static void initPowerMonitor() {
        powerMonitor = new PowerMonitorImpl();
    }

    private static void initStorageMonitor() {
        storageMonitor = new StorageMonitorImpl();
    }

    private static void initTrafficMonitor() {
        trafficMonitor = new TrafficMonitorImpl();
    }

    private static void initBehaviorMonitor() {
        behaviorMonitor = new BehaviorMonitorImpl();
    }
}
