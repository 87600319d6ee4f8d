/*
 * Static file helpers for deleting trees, reading text, renaming, copying and sizing files.
 * Deletion alternates between deleteRecursively and deletePath, and deletePath swallows any
 * exception. copyFile streams through writeStream, which first creates the destination's parent
 * folders through mkdirsForFile and getParentPath. Most helpers report failure with a false, null,
 * -1 or empty result, while the copy path turns I/O failures into RuntimeException.
 */
package com.quavatro.cyvozo.common.audio;

import com.quavatro.cyvozo.base.utils.io.FileIO;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.logger.IKLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Deprecated
public class FileUtils2 {

    public FileUtils2() {
    }

    /**
     * 递归删除文件夹（慎用）
     */
    @Deprecated
    public static boolean deleteRecursively(File file) {

        // The result only tells whether the file or the top folder itself was removed. A folder
        // that still holds an undeletable child stays in place and gives false.
        boolean bool = false;

        if (file == null || !file.exists()) {
            return bool;
        }

        // 文件
        if (file.isFile()) {
            bool = file.delete();
            return bool;
        }

        // 文件夹
        if (file.isDirectory()) {

            // Child files are deleted and their results ignored. Subfolders recurse through
            // deletePath, so an exception deep in the tree is swallowed there and only shows up as
            // this folder failing to delete.
            for (File child : file.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                    continue;
                }

                if (child.isDirectory()) {
                    deletePath(child.getAbsolutePath());
                }
            }

            bool = file.delete();

            return bool;
        }

        return bool;
    }

    /**
     * 删除多级目录（慎用）
     */
    @Deprecated
    public static boolean deletePath(String path) {

        boolean bool = false;

        if (StringUtils.isEmpty(path)) {
            return bool;
        }

        try {
            bool = deleteRecursively(new File(path));
        } catch (Exception ex) {
        }

        return bool;
    }

    /**
     * 从文件读取字符串
     */
    @Deprecated
    public static String readFileToString(String path) {

        // Any Throwable from reading, including a missing file, yields the empty string, so the
        // result can't be told apart from an empty file.
        String text = "";

        try {
            File file = new File(path);
            text = FileIO.readString(file);
        } catch (Throwable ex) {
        }

        return text;
    }

    /**
     * 文件重命名，若文件名重复，则不重命名
     *
     * @param fatherDir        文件父目录
     * @param oldFilename      源文件名
     * @param newFilename      新文件名
     * @param newFileToBeReset 如果存在重复，则删除源文件
     * @return : 若重命名成功，返回新文件file；否则为null。
     * @Title: renameInDirectory
     */
    @Deprecated
    public static File renameInDirectory(String fatherDir, String oldFilename, String newFilename, boolean newFileToBeReset) {

        File newFileToExist = null;
        File newFileToNew = null;

        // Null is returned when the names match, the source is missing, the target exists or
        // renameTo fails. Only a successful move returns the new file.
        if (oldFilename.equals(newFilename)) {
            return newFileToNew;
        }

        // The paths are joined with a '/' between the folder and the name.
        File oldFile = new File(fatherDir + "/" + oldFilename);
        newFileToExist = new File(fatherDir + "/" + newFilename);

        if (!oldFile.exists()) {
            return newFileToNew;
        }

        if (newFileToExist.exists()) {
            IKLog.debug("", newFileToExist);
            // With the flag set, a name clash removes the source but still returns null, leaving
            // only the existing target.
            if (newFileToBeReset) {
                oldFile.delete();
            }
            return newFileToNew;
        }

        if (oldFile.renameTo(newFileToExist)) {
            newFileToNew = newFileToExist;
        }
        return newFileToNew;
    }

    @Deprecated
    public static boolean renameFile(String oldFilename, String newFilename) {

        if (oldFilename.equals(newFilename)) {
            return false;
        }

        boolean flag = false;

        File oldFile = new File(oldFilename);
        File newFileToReset = new File(newFilename);

        if (!oldFile.exists()) {
            return flag;
        }

        // Unlike renameInDirectory, an existing target is deleted first, so the source replaces it
        // when renameTo succeeds.
        if (newFileToReset.exists()) {
            newFileToReset.delete();
        }

        flag = oldFile.renameTo(newFileToReset);

        return flag;
    }

    /**
     * 拷贝文件
     * <p/>
     * 如果dest文件名为多级目录，将会被创建
     *
     * @see #writeStream(java.io.File, java.io.InputStream, boolean)
     */
    @Deprecated
    public static boolean copyFile(String source, String dest) {
        boolean isSuccess = false;

        InputStream in = null;

        try {
            in = new FileInputStream(source);
        } catch (FileNotFoundException e) {
            // A missing source throws instead of returning false.
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        }

        File destFile = dest != null ? new File(dest) : null;
        isSuccess = writeStream(destFile, in, false);

        return isSuccess;
    }

    /**
     * 将输入流写入文件
     */
    private static boolean writeStream(File destFile, InputStream in, boolean isAppend) {

        OutputStream out = null;
        boolean isSuccess = false;

        try {

            // Parent folders are created first. If that fails, the FileOutputStream below throws
            // and the call ends in a RuntimeException.
            mkdirsForFile(destFile.getAbsolutePath());

            out = new FileOutputStream(destFile, isAppend);

            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int read = -1;

            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();

            // Whenever this method returns, it returns true: every failure leaves by exception.
            // Both streams are closed in finally in either case.
            isSuccess = true;

        } catch (FileNotFoundException e) {
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
        }

        return isSuccess;
    }

    /**
     * 获取File文件的长度，单位：字节
     */
    @Deprecated
    public static long getFileLength(String fileName) {

        // -1 covers an empty name, a missing path and a directory; an existing empty file gives 0.
        long filesize = -1;

        if (StringUtils.isEmpty(fileName)) {
            return filesize;
        }

        File file = new File(fileName);

        if (file.exists() && file.isFile()) {
            filesize = file.length();
        }

        return filesize;
    }

    /**
     * 创建文件所在目录
     *
     * @param filePath 文件路径名称
     * @Title: mkdirsForFile
     */
    @Deprecated
    public static boolean mkdirsForFile(String filePath) {

        boolean isSuccess = false;

        // A path like "/a/b/c.txt" gives "/a/b", which is created if absent. A bare "c.txt" has no
        // parent, so the result is false.
        String folderName = getParentPath(filePath);
        if (!isBlank(folderName)) {

            File folder = new File(folderName);

            // An existing folder counts as success without calling mkdirs. An existing plain file
            // with that name makes mkdirs fail.
            if ((folder.exists() && folder.isDirectory())
                    || folder.mkdirs()) {
                isSuccess = true;
            }
        }

        return isSuccess;
    }


    /**
     * 截取上级目录的路径名称
     *
     * @param filePath 文件路径
     * @return : 目录路径名称string
     * @Title: getParentPath
     */
    private static String getParentPath(String filePath) {
        //参数不为空时
        if (!isBlank(filePath)) {
            //获取文件分隔符位置，如果没有分隔符，则返回“”。
            int filePosi = filePath.lastIndexOf(File.separator);
            // Cuts at the last separator. Blank input, including null, is returned unchanged.
            filePath = (filePosi == -1) ? "" : filePath.substring(0, filePosi);
        }
        return filePath;
    }

    /**
     * 为空判断
     *
     * @param string 判断的字符串
     * @return true 表示为空; false 表示不为空
     * @Title: isBlank
     */
    private static boolean isBlank(String string) {
        // Besides null, empty and whitespace-only strings, the literal text "null" in any case,
        // such as "NULL", counts as blank.
        return (string == null
                || string.length() == 0
                || "".equals(string.trim())
                || "null".equalsIgnoreCase(string));
    }

    /**
     * The same as renameInDirectory.
     */
    public static File rename(String fatherDir, String oldFilename, String newFilename, boolean newFileToBeDeleted) {
        return renameInDirectory(fatherDir, oldFilename, newFilename, newFileToBeDeleted);
    }
}
