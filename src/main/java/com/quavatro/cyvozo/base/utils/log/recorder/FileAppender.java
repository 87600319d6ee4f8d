package com.quavatro.cyvozo.base.utils.log.recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Appends lines to one file, starting the next file of the folder once the current one passes
 * maxBytes.
 */
public class FileAppender {

	/**
	 * What a recorder command answers: a file made for upload, a plain text result, or an error.
	 */
	public interface Callback {
		void onFileCreated(File file);

		void onResult(String info);

		void onError(Exception e);
	}

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final File dir;
	private final String prefix;
	private final long maxBytes;
	private File current;

	public FileAppender(File dir, String prefix, long maxBytes) {
		this.dir = dir;
		this.prefix = prefix;
		this.maxBytes = maxBytes;
	}

	public File getDir() {
		return dir;
	}

	public synchronized void append(String line) throws IOException {
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("can not create " + dir);
		}
		if (current == null || current.length() >= maxBytes) {
			current = new File(dir, prefix + "_" + System.currentTimeMillis() + ".log");
		}
		Writer writer = new OutputStreamWriter(new FileOutputStream(current, true), UTF_8);
		try {
			writer.write(line);
			writer.write('\n');
		} finally {
			writer.close();
		}
	}
}
