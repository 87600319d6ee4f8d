/*
 * Static file helpers built on java.io.File: recursive deletion, text reading, renaming, copying,
 * size lookup and parent-directory creation. Most of them report failure through a false, null, -1
 * or empty-string result instead of throwing. copyFile and its stream copy instead turn I/O errors
 * into RuntimeException. deleteRecursively and deleteFile call each other to walk nested
 * directories, and the copy relies on createParentDirs, which uses getParentPath and isBlank.
 */
package com.quavatro.cyvozo.common.helper;

import com.quavatro.cyvozo.base.utils.io.FileUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Deprecated
public class FileUtils2 {

	/****
	 * 删除目录和文件
	 * 
	 * @param dir
	 */
	@Deprecated
	public static boolean deleteRecursively(File dir) {
		boolean result = false;
		if (dir != null && dir.exists()) {
			if (dir.isFile()) {
				result = dir.delete();
			} else if (dir.isDirectory()) {
				// Plain files are deleted directly and subdirectories go through deleteFile, which
				// calls back here, so the tree is emptied bottom-up before the directory itself is
				// removed.
				for (File file : dir.listFiles()) {
					if (file.isFile()) {
						file.delete();
					} else if (file.isDirectory()) {
						deleteFile(file.getAbsolutePath());
					}
				}
				// The result reflects only this final delete; a file left inside makes it fail
				// because the directory is not empty.
				result = dir.delete();
			}
		}
		return result;
	}

	/**
	 * 删除文件或者目录
	 * 
	 * @param dirPath
	 *            文件路径
	 * @return
	 */
	@Deprecated
	public static boolean deleteFile(String dirPath) {
		boolean result = false;
		if (!StringUtils.isEmpty(dirPath)) {
			try {
				// Any exception from the walk is swallowed and reported as false.
				result = deleteRecursively(new File(dirPath));
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * 读取文件文本内容
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 读取失败时返回空字符串
	 */
	@Deprecated
	public static String readFileText(String filePath) {
		String result = "";
		try {
			// Any Throwable from reading yields the empty string, so an empty file and a failed
			// read look the same.
			result = FileUtils.readText(new File(filePath));
		} catch (Throwable e) {
		}
		return result;
	}

	/**
	 * 
	 * @param path
	 *            文件所在的目录
	 * @param oldname
	 *            原有的名字
	 * @param newname
	 *            要改成的名字
	 * @param deleteWhenExist
	 *            如果新名字的文件已存在, 是否删除原有的.
	 * @return File 重命名成功后的文件.
	 */
	@Deprecated
	public static File renameInDirectory(String path, String oldname, String newname, boolean deleteWhenExist) {

		File oldfile;
		File newfile;
		if (!oldname.equals(newname)) {
			oldfile = new File(path + "/" + oldname);
			newfile = new File(path + "/" + newname);

			if (!oldfile.exists())
				return null;

			if (newfile.exists()) {
				Logger.debug("", newfile);
				// When the target name is taken, the source file is deleted if deleteWhenExist is
				// set, and null is returned either way.
				if (deleteWhenExist)
					oldfile.delete();
				return null;
			}

			if (!oldfile.renameTo(newfile))
				return null;
			else
				return newfile;

		}
		return null;
	}

	/**
	 * 
	 * @param oldname
	 *            改名前
	 * @param newname
	 *            改名后(注意：1,如果是已存在的文件自动删除,2,父路径要存在,文件名字不能是null)
	 * @return
	 */
	@Deprecated
	public static boolean renameFile(String oldname, String newname) {
		// 名字不一样时，才改名。
		if (!oldname.equals(newname)) {
			File oldfile = new File(oldname);
			File newfile = new File(newname);
			// oldFile存在，才改名。
			if (!oldfile.exists())
				return false;

			// newFile已存在时，先删除。
			if (newfile.exists())
				newfile.delete();

			return oldfile.renameTo(newfile);
		}
		return false;
	}

	@Deprecated
	public static boolean isFile(String filePath) {
		boolean result = false;
		if (!StringUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists() && file.isFile())
				result = true;
		}
		return result;
	}

	/**
	 * 
	 * <p>
	 * 文件拷贝
	 * </p>
	 * 
	 * @param sourceFilePath
	 *            源文件路径
	 * @param destFilePath
	 *            目标文件路径
	 * @return
	 */
	@Deprecated
	public static boolean copyFile(String sourceFilePath, String destFilePath) {
		InputStream sbs;
		try {
			sbs = new FileInputStream(sourceFilePath);
		} catch (FileNotFoundException e) {
			// A missing source is rethrown unchecked rather than returned as false.
			throw new RuntimeException("FileNotFoundException occurred. ", e);
		}
		File destFile = null;
		if (destFilePath != null) {
			destFile = new File(destFilePath);
		}
		return writeStream(destFile, sbs, false);
	}

	private static boolean writeStream(File file, InputStream stream, boolean append) {
		OutputStream os = null;
		try {
			// Parent directories are created first so FileOutputStream can open a path whose
			// folders do not exist yet.
			FileUtils2.createParentDirs(file.getAbsolutePath());
			os = new FileOutputStream(file, append);
			// Copies in 1024-byte chunks until read() returns -1; both streams are closed in
			// finally, on success or failure.
			byte[] data = new byte[1024];
			int length = -1;
			while ((length = stream.read(data)) != -1) {
				os.write(data, 0, length);
			}
			os.flush();
			return true;
		} catch (FileNotFoundException e) {
			throw new RuntimeException("FileNotFoundException occurred. ", e);
		} catch (IOException e) {
			throw new RuntimeException("IOException occurred. ", e);
		} finally {
			IoUtils.closeQuietly(os);
			IoUtils.closeQuietly(stream);
		}
	}

	/**
	 * 获得文件大小
	 * 
	 * @param filePath
	 *            String 文件路径
	 * @return long 大小
	 */
	@Deprecated
	public static long getFileLength(String filePath) {
		// -1 marks an empty path, a missing path or a directory.
		long result = -1;
		if (!StringUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists() && file.isFile()) {
				result = file.length();
			}
		}
		return result;
	}

	/**
	 * 创建文件所在的父目录
	 * 
	 * @param file
	 *            文件路径
	 */
	@Deprecated
	public static boolean createParentDirs(String file) {
		boolean result = false;
		String pfile = FileUtils2.getParentPath(file);
		if (!isBlank(pfile)) {
			File oldfile = new File(pfile);
			// True when the parent already exists as a directory or mkdirs creates it; a path with
			// no separator has no parent and gives false.
			if ((oldfile.exists() && oldfile.isDirectory()) || oldfile.mkdirs()) {
				result = true;
			}
		}
		return result;
	}

	private static String getParentPath(String file) {
		String s = file;
		if (!FileUtils2.isBlank(s)) {
			// Example: "/a/b/c.txt" gives "/a/b", while "c.txt" gives "".
			int ss = s.lastIndexOf(File.separator);
			if (ss == -1) {
				s = "";
			} else {
				s = s.substring(0, ss);
			}
		}
		return s;
	}

	private static boolean isBlank(String s) {
		// Besides null, empty and whitespace-only strings, the literal "null" in any case counts
		// as blank.
		return null == s || 0 == s.length() || "".equals(s.trim()) || "null".equalsIgnoreCase(s);
	}


    /**
     * Whether a file or directory stands at the path; false for an empty path.
     */
    public static boolean exists(String filePath) {
        return filePath != null && filePath.length() > 0 && new File(filePath).exists();
    }
}
