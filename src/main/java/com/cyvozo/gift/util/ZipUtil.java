/*
 * Extracts a zip archive into a directory, extracts any .zip file found inside it the same way,
 * and can delete the source archive afterwards. Entries whose canonical path falls outside the
 * destination are skipped. Most errors are printed and turned into a false result, but an
 * IOException from closing streams can still escape.
 */
package com.cyvozo.gift.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    /**
     * 解压缩一个文件
     * @param sZipPathFile 压缩文件路径
     * @param sDestPath 解压缩路径
     * @return true:解压缩成功；false：解压缩失败
     */
    public static boolean unzipFile(String sZipPathFile, String sDestPath) throws IOException {
        // The source archive is kept.
        return unzipFile(sZipPathFile, sDestPath, false);
    }

    public static boolean unzipFile(String sZipPathFile, String sDestPath, boolean del) throws IOException {
        // 先指定压缩档的位置和档名，建立FileInputStream对象
        FileInputStream fins = null;
        ZipInputStream zins = null;
        FileOutputStream fouts = null;
        boolean result = false;
        try {

            fins = new FileInputStream(sZipPathFile);
            zins = new ZipInputStream(fins);
            // entries must stay inside the destination directory
            String destDir = new File(sDestPath).getCanonicalPath() + File.separator;
            ZipEntry ze = null;
            byte[] ch = new byte[2 * 1024];
            while ((ze = zins.getNextEntry()) != null) {
                File zfile = new File(sDestPath + "//" + ze.getName());
                // For example, with destination /data/dest, the entry ../x resolves to /data/x,
                // fails this check and is skipped without writing.
                if (!zfile.getCanonicalPath().startsWith(destDir)) {
                    zins.closeEntry();
                    continue;
                }
                // The parent folder is created on demand because an archive need not list
                // directory entries before their files.
                File fpath = new File(zfile.getParentFile().getPath());
                if (ze.isDirectory()) {
                    if (!zfile.exists())
                        zfile.mkdirs();
                    zins.closeEntry();
                } else {
                    if (!fpath.exists())
                        fpath.mkdirs();
                    // Any existing file at this path is overwritten.
                    fouts = new FileOutputStream(zfile);
                    String filePath = zfile.getAbsolutePath();
                    int i;
                    while ((i = zins.read(ch)) != -1){
                        fouts.write(ch, 0, i);
                    }
                    zins.closeEntry();
                    fouts.flush();
                    fouts.close();
                    // A nested archive is extracted next to itself into a folder named without
                    // ".zip", e.g. dest/a/b.zip goes into dest/a/b/. The nested archive is kept,
                    // and its failure fails this call.
                    if (filePath.endsWith(".zip")) {
                        // The nested extraction calls this method without deletion, so the same
                        // path check applies inside the nested folder.
                        if (!unzipFile(filePath, filePath.substring(0, filePath.lastIndexOf(".zip")))) {
                            return false;
                        }
                    }
                }
            }   // end of while
            // The source archive is deleted only after every entry was processed without an
            // exception, and the result of delete is not checked.
            if (del) {
                File file = new File(sZipPathFile);
                file.delete();
            }
            result = true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // An IOException from these closes propagates to the caller, even when result is
            // already true.
            if (fouts != null) fouts.close();
            if (zins != null) zins.close();
            if (fins != null) fins.close();
        }
        return result;
    }

    public static boolean isFileExists(String filePath) {
        boolean result = false;
        // Null, empty or whitespace-only paths give false without touching the file system.
        if (filePath == null || filePath.trim().length() <= 0)
            return result;
        try {
            File file = new File(filePath);
            result = file.exists();
        } catch (Exception e) {
        }
        return result;
    }
}
