/*
 * Declares crash monitoring with two separate starts: Java crashes go to a listener as CrashModel
 * objects, while native crash monitoring starts without a listener.
 */
package com.quavatro.cyvozo.monitor.api;

import com.quavatro.cyvozo.monitor.model.crash.CrashModel;

/**
 * 崩溃监控
 */
public interface CrashMonitor extends BaseMonitor {

    interface ExceptionEventListener {
        /**
         * 回调未处理的Java异常
         *
         * @param crashModel crashModel
         */
        void onException(CrashModel crashModel);
    }

    /**
     * 开启异常监控
     */
    void startJavaCrashMonitor(ExceptionEventListener listener);

    /**
     * 开始监控native崩溃
     */
    void startNativeCrashMonitor();
}
