/*
 * Static file helpers for gift resources: writing an object as JSON, renaming, finding the first
 * folder entry whose name has a given ending, checking folders, reading text, and deleting files
 * or whole trees. deleteFile and deletePath recurse through each other: deleteFile removes a
 * folder's direct files and passes each subfolder to deletePath, which calls deleteFile again.
 * writeJson first runs ensureParentDir, which uses getParentPath and isBlank to find and create
 * the folder above a file path.
 */
package com.cyvozo.gift.util;

import com.quavatro.cyvozo.base.utils.io.FileIO;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.text.TextUtil;
import com.quavatro.cyvozo.json.SafeJsonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils2 {
    @Deprecated
    public static synchronized boolean writeJson(String path, Object obj) {
        final String json = SafeJsonUtils.toJson(obj);
        if (!StringUtils.isEmpty(json)) {
            FileWriter writer = null;
            boolean succeeded = false;
            try {
                ensureParentDir(path);
                writer = new FileWriter(path, false);
                writer.write(json);
                succeeded = true;
            } catch (IOException e) {
                throw new RuntimeException("IOException occurred.", e);
            } finally {
                IoUtils.closeQuietly(writer);
            }
            return succeeded;
        }
        return false;
    }

    @Deprecated
    public static File renameFile(String path, String oldname, String newname, boolean delete) {
        if (!oldname.equals(newname)) {
            File oldfile = new File(path + "/" + oldname);
            File newfile = new File(path + "/" + newname);
            if (!oldfile.exists()) {
                return null;
            }
            if (newfile.exists()) {
                if (delete) {
                    oldfile.delete();
                    return null;
                } else {
                    return null;
                }
            } else {
                if (oldfile.renameTo(newfile)) {
                    return newfile;
                } else {
                    return null;
                }
            }


        }
        return null;
    }

    /**
     * Matches names ending in svga, with or without a dot. The two empty cases differ: an empty or
     * unlistable folder gives the empty string, while a folder with entries but no match gives
     * null.
     */
    public static String findSvgaFile(String path) {
        String result = "";
        File file = new File(path);
        File[] currentFiles;
        currentFiles = file.listFiles();
        if (currentFiles != null && currentFiles.length > 0) {
            for (File f : currentFiles) {
                if (f.getName().endsWith("svga")) {
                    result = f.getAbsolutePath();
                    return result;
                }
            }
            return null;
        } else {
            return result;
        }

    }

    /**
     * The first entry of a directory whose name ends in "bundle" (a Lottie or Spine bundle
     * folder); null when there is none.
     */
    public static String findBundlePath(String path) {
        return findEntryEndingWith(path, "bundle");
    }

    /**
     * The first file of a directory whose name ends in ".json"; null when there is none.
     */
    public static String findJsonPath(String path) {
        return findEntryEndingWith(path, ".json");
    }

    /**
     * Returns the first match in listFiles order, which File does not guarantee, so with several
     * matches the one chosen may vary; a missing or unreadable folder yields null.
     */
    private static String findEntryEndingWith(String path, String suffix) {
        File[] entries = new File(path).listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (entry.getName().endsWith(suffix)) {
                    return entry.getAbsolutePath();
                }
            }
        }
        return null;
    }

    @Deprecated
    public static boolean isDirectoryExists(String dir) {
        boolean exists = false;
        if (!TextUtil.isNullOrEmpty(dir)) {
            final File f = new File(dir);
            exists = f.exists() && f.isDirectory();
        }

        return exists;
    }

    /**
     * Like isDirectoryExists, but the folder must also hold at least one entry; listFiles is
     * called twice, and a null from either call gives false.
     */
    public static boolean isDirectoryNotEmpty(String dir) {
        boolean exists = false;
        if (!TextUtil.isNullOrEmpty(dir)) {
            final File f = new File(dir);
            exists = f.exists() && f.isDirectory() && f.listFiles() != null && f.listFiles().length != 0;
        }

        return exists;
    }

    /**
     * The file's lines, in order and without their line ends; null when it cannot be read.
     */
    public static List<String> readLines(File file) {
        // The reader is closed in finally on every path, so a read error partway through returns
        // null rather than the lines read so far.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    /**
     * 读取文件内容
     *
     * @return 读取的内容
     */
    @Deprecated
    public static String readFile(String path) {
        String content = "";
        try {
            content = FileIO.readString(new File(path));
        } catch (Throwable e) {
        }
        return content;
    }

    /**
     * 删除指定文件
     * 如果是文件，直接删除
     * 如果是目录，则删除目录内的所有文件
     *
     * @return 是否成功删除
     */
    @Deprecated
    public static boolean deleteFile(File file) {
        boolean result = false;
        //判断目录或文件是否存在
        if (file != null && file.exists()) {
            if (file.isFile()) {  //是否是文件
                result = file.delete(); //删除文件
            } else if (file.isDirectory()) {  //是否是目录
                File[] files = file.listFiles(); //遍历目录下所有的文件
                for (File f : files) {
                    if (f.isFile()) {  //是否是文件
                        f.delete();  //删除文件
                    } else if (f.isDirectory()) {  //否则就是文件夹
                        deletePath(f.getAbsolutePath()); //递规的方式删除文件夹
                    }
                }
                result = file.delete(); //删除目录本身
            }
        }
        return result;
    }

    /**
     * 删除文件路径
     *
     * @return 是否成功删除
     */
    @Deprecated
    public static boolean deletePath(String path) {
        boolean result = false;
        if (!TextUtil.isNullOrEmpty(path)) {
            try {
                File file = new File(path);
                result = deleteFile(file);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 确定父目录是否存在，如果不存在，创建父目录
     */
    @Deprecated
    public static boolean ensureParentDir(String path) {
        boolean success = false;

        String folderName = getParentPath(path);
        if (!isBlank(folderName)) {
            File parent = new File(folderName);
            if ((parent.exists() && parent.isDirectory()) || parent.mkdirs()) {
                success = true;
            }
        }

        return success;
    }

    private static String getParentPath(String filePath) {
        if (!isBlank(filePath)) {
            // Keeps everything before the last separator, so /a.json gives the empty string and
            // counts as having no parent.
            int filePosi = filePath.lastIndexOf(File.separator);
            filePath = (filePosi == -1) ? "" : filePath.substring(0, filePosi);
        }
        return filePath;
    }

    private static boolean isBlank(String str) {
        // Also treats whitespace-only text and the word null, in any case, as blank, matching
        // StringUtils.isEmpty.
        return (str == null) || (str.length() == 0) || "".equals(str.trim()) || "null".equalsIgnoreCase(str);
    }
}
