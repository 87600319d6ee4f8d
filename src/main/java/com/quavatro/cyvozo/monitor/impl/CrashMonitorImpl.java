/*
 * Hands the monitor context and the given listener to JavaCrashManager.getInstance, then calls
 * setDefaultUncaughtExceptionHandler on the returned manager.
 */
package com.quavatro.cyvozo.monitor.impl;

import com.quavatro.cyvozo.monitor.MonitorFactory;
import com.quavatro.cyvozo.monitor.api.CrashMonitor;
import com.quavatro.cyvozo.monitor.biz.crash.JavaCrashManager;

/**
 * 处理JavaCrashManager实现
 */
public class CrashMonitorImpl implements CrashMonitor {

    @Override
    public void startJavaCrashMonitor(CrashMonitor.ExceptionEventListener exceptionEventListener) {
        // The context is whatever MonitorFactory's monitor context holds at the time of this call.
        JavaCrashManager javaCrashManager = JavaCrashManager.getInstance(MonitorFactory.getMonitorContext().getContext(),exceptionEventListener);
        javaCrashManager.setDefaultUncaughtExceptionHandler();
        
    }

    @Override
    public void startNativeCrashMonitor() {
    }

    @Override
    public void stopMonitor() {
    }
}
