/*
 * Sends messages to android.util.Log at verbose, debug, info, warn or error level under
 * MonitorFactory.TAG, only while MonitorFactory.isDebug is true; otherwise every call does
 * nothing.
 */
package com.quavatro.cyvozo.monitor.utils;

import android.util.Log;

import com.quavatro.cyvozo.monitor.MonitorFactory;

/**
 * Monitor日志打印类，仅在调试模式下输出
 */
public class MonitorLogger {

	public static void v(String msg) {
		if (MonitorFactory.isDebug)
			Log.v(MonitorFactory.TAG, msg);
	}

	public static void d(String msg) {
		if (MonitorFactory.isDebug)
			Log.d(MonitorFactory.TAG, msg);
	}

	public static void i(String msg) {
		if (MonitorFactory.isDebug)
			Log.i(MonitorFactory.TAG, msg);
	}

	public static void w(String msg) {
		if (MonitorFactory.isDebug)
			Log.w(MonitorFactory.TAG, msg);
	}

	public static void e(String msg) {
		if (MonitorFactory.isDebug)
			Log.e(MonitorFactory.TAG, msg);
	}

}
