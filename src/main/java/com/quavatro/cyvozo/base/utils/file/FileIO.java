package com.quavatro.cyvozo.base.utils.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * File helpers: reading and writing whole files as UTF-8 text, copying, creating, sizing and
 * deleting files and folders.
 */
public class FileIO {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	protected FileIO() {
	}

	public static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return new String(out.toByteArray(), UTF_8);
		} finally {
			in.close();
		}
	}

	public static String readString(File file) throws IOException {
		return read(file);
	}

	public static String readText(File file) throws IOException {
		return read(file);
	}

	/**
	 * Replaces the file's content with text, making its folders first.
	 */
	public static void write(String text, File file) throws IOException {
		createParentDirs(file);
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes(UTF_8));
		} finally {
			out.close();
		}
	}

	/**
	 * Copies the rest of in to out; closes neither. Answers the count of bytes copied.
	 */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		long total = 0;
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
			total += read;
		}
		out.flush();
		return total;
	}

	public static long copyStream(InputStream in, OutputStream out) throws IOException {
		return copy(in, out);
	}

	public static void copy(File from, File to) throws IOException {
		createParentDirs(to);
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static void copyFile(File from, File to) throws IOException {
		copy(from, to);
	}

	/**
	 * Makes the file (empty) and its folders when it does not exist yet.
	 */
	public static void createFile(File file) throws IOException {
		createParentDirs(file);
		if (!file.exists() && !file.createNewFile()) {
			throw new IOException("can not create " + file);
		}
	}

	private static void createParentDirs(File file) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("can not create " + parent);
		}
	}

	/**
	 * The time a file was last written, 0 when it does not exist.
	 */
	public static long timeOf(File file) {
		return file == null ? 0 : file.lastModified();
	}

	/**
	 * The bytes of a file, or of all files under a folder.
	 */
	public static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	public static long getSize(File file) {
		return sizeOf(file);
	}

	public static long getFileSize(File file) {
		return sizeOf(file);
	}

	public static long getFolderSize(File file) {
		return sizeOf(file);
	}

	/**
	 * Deletes everything under a folder, keeping the folder itself.
	 */
	public static void deleteContents(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			deleteRecursively(child);
		}
	}

	/**
	 * Deletes a file, or a folder with everything under it. True when nothing is left.
	 */
	public static boolean deleteRecursively(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			deleteContents(file);
		}
		return file.delete() || !file.exists();
	}

	public static boolean deleteFile(File file) {
		return deleteRecursively(file);
	}

	/**
	 * Renames a file of dir from one name to another; an existing target is replaced only when
	 * overwrite is true. True when the file now has the new name.
	 */
	public static boolean renameInDirectory(File dir, String from, String to, boolean overwrite) {
		File source = new File(dir, from);
		File target = new File(dir, to);
		if (!source.exists()) {
			return false;
		}
		if (target.exists()) {
			if (!overwrite) {
				return false;
			}
			deleteRecursively(target);
		}
		return source.renameTo(target);
	}

	public static boolean renameInDirectory(String dir, String from, String to, boolean overwrite) {
		return renameInDirectory(new File(dir), from, to, overwrite);
	}
}
