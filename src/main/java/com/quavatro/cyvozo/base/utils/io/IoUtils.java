package com.quavatro.cyvozo.base.utils.io;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams, readers and cursors, swallowing the error of closing; a null is skipped.
 */
public class IoUtils {

	protected IoUtils() {
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException | RuntimeException ignored) {
			// nothing more to do with a resource that fails to close
		}
	}

	public static void closeQuietly(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	public static void close(Closeable closeable) {
		closeQuietly(closeable);
	}

	public static void close(Cursor cursor) {
		closeQuietly(cursor);
	}

	public static void closeCursor(Cursor cursor) {
		closeQuietly(cursor);
	}
}
