package com.quavatro.cyvozo.base.utils.log.recorder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Runs a log command sent by the back end (a push's client_config): {"cmd": "log"} exports the
 * recorded logs as a zip, {"cmd": "file", "path": "..."} hands over a file of the app's folders,
 * {"cmd": "info"} answers the recorder's state as text.
 */
public final class Recorder {

	private Recorder() {
	}

	public static void handleCommand(String json, final FileAppender.Callback callback) {
		if (callback == null) {
			return;
		}
		JSONObject command;
		try {
			command = new JSONObject(json == null ? "" : json);
		} catch (JSONException e) {
			callback.onError(e);
			return;
		}
		String cmd = command.optString("cmd");
		if ("log".equals(cmd)) {
			LogRecorder.getInstance().export(new LogRecorder.ExportCallback() {
				@Override
				public void onExported(File zipped) {
					if (zipped == null) {
						callback.onError(new IllegalStateException("no recorded log"));
					} else {
						callback.onFileCreated(zipped);
					}
				}
			});
		} else if ("file".equals(cmd)) {
			File file = new File(command.optString("path"));
			File dir = LogRecorder.getInstance().getDir();
			if (dir == null || !isInside(file, dir.getParentFile()) || !file.isFile()) {
				callback.onError(new IllegalArgumentException("no such file: " + file));
			} else {
				callback.onFileCreated(file);
			}
		} else if ("info".equals(cmd)) {
			File dir = LogRecorder.getInstance().getDir();
			String[] names = dir == null ? null : dir.list();
			callback.onResult("recorder=" + dir + ", files=" + (names == null ? 0 : names.length));
		} else {
			callback.onError(new IllegalArgumentException("unknown command: " + cmd));
		}
	}

	private static boolean isInside(File file, File root) {
		try {
			String path = file.getCanonicalPath();
			String rootPath = root.getCanonicalPath();
			return path.startsWith(rootPath + File.separator);
		} catch (java.io.IOException e) {
			return false;
		}
	}
}
