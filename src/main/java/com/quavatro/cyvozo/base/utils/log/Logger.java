package com.quavatro.cyvozo.base.utils.log;

import android.util.Log;

import com.quavatro.cyvozo.base.utils.log.recorder.LogRecorder;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * The app's logger: writes to android.util.Log under one tag. The *Record variants (and i/w) also
 * append the line to the recorded log files when their first argument is true, so that a shake
 * or a push can export them (see LogRecorder).
 */
public final class Logger {

	public static final String TAG = "Inke";

	private Logger() {
	}

	/**
	 * Opens the recorder that the *Record calls append to.
	 */
	public static void init() {
		LogRecorder.getInstance().init();
	}

	public static void exportLogs(LogRecorder.ExportCallback callback) {
		LogRecorder.getInstance().export(callback);
	}

	public static void debug(String message, Object... args) {
		Log.d(TAG, format(message, args));
	}

	public static void info(String message, Object... args) {
		Log.i(TAG, format(message, args));
	}

	public static void warn(String message, Object... args) {
		Log.w(TAG, format(message, args));
	}

	public static void error(String message, Object... args) {
		Log.e(TAG, format(message, args), findThrowable(args));
	}

	public static void error(boolean record, String message, Object... args) {
		log(Log.ERROR, record, message, args);
	}

	public static void errorThrowable(Throwable throwable, String message, Object... args) {
		Log.e(TAG, format(message, args), throwable);
	}

	public static void debugRecord(boolean record, String message, Object... args) {
		log(Log.DEBUG, record, message, args);
	}

	public static void infoRecord(boolean record, String message, Object... args) {
		log(Log.INFO, record, message, args);
	}

	public static void warnRecord(boolean record, String message, Object... args) {
		log(Log.WARN, record, message, args);
	}

	public static void errorRecord(boolean record, String message, Object... args) {
		log(Log.ERROR, record, message, args);
	}

	public static void i(boolean record, String message, Object... args) {
		log(Log.INFO, record, message, args);
	}

	public static void w(boolean record, String message, Object... args) {
		log(Log.WARN, record, message, args);
	}

	private static void log(int level, boolean record, String message, Object... args) {
		String line = format(message, args);
		Throwable throwable = findThrowable(args);
		if (throwable != null) {
			line = line + '\n' + Log.getStackTraceString(throwable);
		}
		Log.println(level, TAG, line);
		if (record) {
			LogRecorder.getInstance().append(level, TAG, line);
		}
	}

	/**
	 * The message with its %s places filled from args; a message without places, or one that does
	 * not fit its args, gets the args appended instead.
	 */
	static String format(String message, Object... args) {
		String text = message == null ? "" : message;
		if (args == null || args.length == 0) {
			return text;
		}
		if (text.contains("%")) {
			try {
				return String.format(text, args);
			} catch (IllegalFormatException ignored) {
				// falls through to appending the args
			}
		}
		return text + " " + Arrays.deepToString(args);
	}

	private static Throwable findThrowable(Object... args) {
		if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
			return (Throwable) args[args.length - 1];
		}
		return null;
	}
}
