/*
 * Provides file helpers: a check for whether a native library file sits in the app's native
 * library folder, a recursive sum of file sizes under a folder, and a recursive delete. The size
 * and delete helpers walk the tree by recursing into subfolders. Failures in the per-file steps
 * are printed rather than thrown.
 */
package com.quavatro.cyvozo.logger.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;

public class FileUtils2 {
    public static boolean isLibraryPresent(Context context, final String libName) {
        // Maps the bare name to the platform's file name so it can be compared with directory
        // entries; for example, "foo" becomes "libfoo.so" on Android.
        final String fileName = System.mapLibraryName(libName);

        String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
        if (nativeLibraryDir == null) {
            // No native folder (as on a JVM host): the library is not there.
            return false;
        }
        File dir = new File(nativeLibraryDir);
        boolean isLoaded = false;
        // listFiles returns null when the folder can't be read or isn't a directory, and the
        // result then stays false.
        File[] currentFiles = dir.listFiles();
        if (currentFiles != null) {
            for (File currentFile : currentFiles) {
                if (currentFile.getName().equals(fileName)) {
                    isLoaded = true;
                }
            }
        }

        return isLoaded;
    }

    /**
     * Adds the lengths of all files, recursing into each subfolder; passing a plain file, or a
     * folder that can't be listed, gives 0.
     */
    public static long getFolderSize(File f) {
        long size = 0;
        File flist[] = f.listFiles();
        if (null == flist) {
            return 0;
        }
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFolderSize(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    private static long getFileSize(File file) {
        long size = 0;
        // The length is read only after the file opens for reading; if opening throws, size stays
        // 0.
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = file.length();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * Does nothing when the path doesn't exist. A file is deleted, while for a folder its contents
     * are removed but the folder itself is left.
     */
    public static void deletePath(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            deleteRecursive(filePath);
        }
    }

    private static void deleteRecursive(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            String[] fileNameList = file.list();
            for (int i = 0; i < fileNameList.length; i++) {
                File deletefile = null;
                // Joins the child name without doubling the separator when the path already ends
                // with one.
                if (path.endsWith(File.separator)) {
                    deletefile = new File(path + fileNameList[i]);
                } else {
                    deletefile = new File(path + File.separator + fileNameList[i]);
                }
                if (deletefile.isFile()) {
                    deletefile.delete();
                }
                if (deletefile.isDirectory()) {
                    deleteRecursive(path + "" + fileNameList[i]);
                    deleteFolder(path + "/" + fileNameList[i]);
                }
            }
        }
    }

    /**
     * Empties the folder and only then deletes it, because File.delete removes a directory only
     * when it is empty.
     */
    private static void deleteFolder(String folderPath) {
        try {
            deleteRecursive(folderPath);
            String myFilePath = folderPath;
            myFilePath = myFilePath.toString();
            File myFilePath1 = new File(myFilePath);
            myFilePath1.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
