/*
 * Logger hands each recorded line to append, which stamps the call time and queues the write on
 * the single writer thread. Export is queued on that same thread, so it sees every line appended
 * before it. init must run first: until it finds an app context, appender stays null, and append
 * and getDir do nothing. After each write, trim keeps the folder to MAX_FILES, and FileAppender
 * starts a new file once one passes MAX_FILE_BYTES, so the recorder holds about MAX_FILES times
 * that size.
 */
package com.quavatro.cyvozo.base.utils.log.recorder;

import android.content.Context;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.AppContexts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Keeps the recorded log lines in files under the app's files folder (recorder/), at most
 * MAX_FILES of them, and zips them on export. Writing happens on one background thread in order.
 */
public final class LogRecorder {

	public interface ExportCallback {
		void onExported(File zipped);
	}

	static final int MAX_FILES = 5;
	/**
	 * This bounds each file loosely: FileAppender checks the size before a write, so a file can
	 * pass the limit by one line.
	 */
	static final long MAX_FILE_BYTES = 512 * 1024;

	private static final LogRecorder INSTANCE = new LogRecorder();

	/**
	 * A daemon thread, so pending writes do not keep the process alive.
	 */
	private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "log-recorder");
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * SimpleDateFormat is not thread-safe, so each use is guarded by synchronizing on it.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
	private volatile FileAppender appender;

	private LogRecorder() {
	}

	public static LogRecorder getInstance() {
		return INSTANCE;
	}

	/**
	 * Opens the folder under the app context; lines appended before this are only in logcat.
	 */
	public synchronized void init() {
		// A second init keeps the first appender; with no app context yet, appender stays null so
		// a later init can try again.
		if (appender != null) {
			return;
		}
		Context context = AppContexts.getAppContext();
		if (context == null) {
			return;
		}
		appender = new FileAppender(new File(context.getFilesDir(), "recorder"), "record", MAX_FILE_BYTES);
	}

	public File getDir() {
		FileAppender current = appender;
		return current == null ? null : current.getDir();
	}

	public void append(final int level, final String tag, final String line) {
		final FileAppender current = appender;
		if (current == null) {
			return;
		}
		// Taken at call time, so the stamp shows when the line was logged, not when the queue
		// reached it.
		final long time = System.currentTimeMillis();
		writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String stamp;
					synchronized (timeFormat) {
						stamp = timeFormat.format(new Date(time));
					}
					current.append(stamp + " " + levelName(level) + "/" + tag + ": " + line);
					trim(current.getDir());
				} catch (IOException e) {
					Log.w(tag, "record log failed", e);
				}
			}
		});
	}

	/**
	 * Zips the recorded files after the lines already queued are written, and hands the zip (or
	 * null when nothing is recorded or zipping fails) to the callback on the writer thread.
	 */
	public void export(final ExportCallback callback) {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				File zipped = null;
				File dir = getDir();
				if (dir != null) {
					try {
						// The zip goes in the recorder folder's parent, so trim does not count it
						// and a later zip does not take it in.
						zipped = zip(dir, new File(dir.getParentFile(), "recorder_" + System.currentTimeMillis() + ".zip"));
					} catch (IOException e) {
						Log.w("LogRecorder", "export failed", e);
					}
				}
				if (callback != null) {
					callback.onExported(zipped);
				}
			}
		});
	}

	static File zip(File dir, File target) throws IOException {
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) {
			return null;
		}
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));
		try {
			byte[] buffer = new byte[8192];
			for (File file : files) {
				if (!file.isFile()) {
					continue;
				}
				out.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
		return target;
	}

	/**
	 * Deletes the oldest files past MAX_FILES.
	 */
	static void trim(File dir) {
		File[] files = dir.listFiles();
		if (files == null || files.length <= MAX_FILES) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File left, File right) {
				// Names are record_<millis>.log, so name order is creation order while the millis
				// have the same number of digits; with 7 files, the loop deletes the first 2.
				return left.getName().compareTo(right.getName());
			}
		});
		for (int i = 0; i < files.length - MAX_FILES; i++) {
			files[i].delete();
		}
	}

	private static String levelName(int level) {
		switch (level) {
			case Log.VERBOSE:
				return "V";
			case Log.DEBUG:
				return "D";
			case Log.INFO:
				return "I";
			case Log.WARN:
				return "W";
			// ERROR and every other level, such as ASSERT, are written as E.
			default:
				return "E";
		}
	}
}
