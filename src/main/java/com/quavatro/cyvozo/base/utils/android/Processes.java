package com.quavatro.cyvozo.base.utils.android;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.quavatro.cyvozo.base.utils.AppContexts;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * The name of the process the code runs in, and whether a process is on screen.
 */
public final class Processes {
	private static volatile String processName;

	private Processes() {
	}

	/**
	 * The name of this process (the package name for the main process); null when it can't be
	 * read.
	 */
	public static String getProcessName() {
		String name = processName;
		if (name == null) {
			name = readProcessName(AppContexts.getAppContext());
			processName = name;
		}
		return name;
	}

	static String readProcessName(Context context) {
		int pid = Process.myPid();
		if (context != null) {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
			if (processes != null) {
				for (ActivityManager.RunningAppProcessInfo info : processes) {
					if (info.pid == pid) {
						return info.processName;
					}
				}
			}
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream("/proc/" + pid + "/cmdline");
			byte[] buffer = new byte[256];
			int length = in.read(buffer);
			int end = 0;
			while (end < length && buffer[end] != 0) {
				end++;
			}
			return end > 0 ? new String(buffer, 0, end, "UTF-8").trim() : null;
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
					// nothing to do
				}
			}
		}
	}

	/**
	 * True when the named process runs with foreground or visible importance.
	 */
	public static boolean isProcessShowing(Context context, String name) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.processName != null && info.processName.equals(name)) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						|| info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
			}
		}
		return false;
	}
}
