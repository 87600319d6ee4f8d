package com.quavatro.cyvozo.base.utils.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL to a file, on the calling thread (call it from a worker thread). The body goes
 * to a ".tmp" file beside the target, which is renamed to the target only when complete; the
 * callback, if any, hears the path or the error on the calling thread.
 */
public final class Downloader {
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.build();

	public interface DownloadCallback {
		void onSuccess(String filePath);

		void onFailure(String error);
	}

	private Downloader() {
	}

	/**
	 * Returns true when the file was saved.
	 */
	public static boolean download(String url, File file, DownloadCallback callback) {
		File tmp = new File(file.getPath() + ".tmp");
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
				throw new IOException("can't create " + parent);
			}
			Request request = new Request.Builder().url(url).build();
			Response response = client.newCall(request).execute();
			try {
				ResponseBody body = response.body();
				if (!response.isSuccessful() || body == null) {
					throw new IOException("HTTP " + response.code() + " for " + url);
				}
				InputStream in = body.byteStream();
				OutputStream out = new FileOutputStream(tmp);
				try {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
			} finally {
				response.close();
			}
			if (file.exists() && !file.delete()) {
				throw new IOException("can't replace " + file);
			}
			if (!tmp.renameTo(file)) {
				throw new IOException("can't rename " + tmp + " to " + file);
			}
		} catch (IOException | RuntimeException e) {
			tmp.delete();
			if (callback != null) {
				callback.onFailure(String.valueOf(e.getMessage()));
			}
			return false;
		}
		if (callback != null) {
			callback.onSuccess(file.getAbsolutePath());
		}
		return true;
	}
}
