/*
 * Maps each key to one file under dir and reads, writes or deletes its text through FileIO; all
 * three methods lock this instance, so calls on it don't interleave.
 */
package com.quavatro.cyvozo.base.utils.pickle.impl;

import android.util.Log;

import com.quavatro.cyvozo.base.utils.file.FileIO;
import com.quavatro.cyvozo.base.utils.pickle.Storage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Keeps each key's text in its own file of dir, the file named by the key's UTF-8 bytes in hex.
 */
public class FileStorage implements Storage {

	private static final String TAG = "FileStorage";
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private final File dir;

	public FileStorage(File dir) {
		this.dir = dir;
	}

	File fileOf(String key) {
		byte[] bytes = key.getBytes(Charset.forName("UTF-8"));
		char[] name = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Example: the key "a" is the byte 0x61 and gives "61"; the byte 0xC3 is negative, the
			// shift sign-extends it, and & 0xF keeps just the nibble, giving "c3".
			name[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
			name[i * 2 + 1] = HEX[bytes[i] & 0xF];
		}
		return new File(dir, new String(name));
	}

	@Override
	public synchronized String read(String key) {
		File file = fileOf(key);
		// A missing file, or a directory of that name, reads as null.
		if (!file.isFile()) {
			return null;
		}
		try {
			return FileIO.read(file);
		} catch (IOException e) {
			Log.w(TAG, "read " + key, e);
			return null;
		}
	}

	@Override
	public synchronized void write(String key, String value) {
		try {
			FileIO.write(value, fileOf(key));
		} catch (IOException e) {
			Log.w(TAG, "write " + key, e);
		}
	}

	@Override
	public synchronized void remove(String key) {
		FileIO.deleteFile(fileOf(key));
	}
}
