/*
 * Extracts every entry of a zip archive under a destination folder and creates parent folders as
 * needed. Any extracted file whose path ends in ".zip" is unpacked, by calling itself, into a
 * sibling folder with the same name minus the extension.
 */
package com.quavatro.cyvozo.common.shader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    /**
     * Returns true only when every entry, including nested archives, was written. Exceptions
     * inside the loop, including the IOException thrown for an escaping entry, are caught below
     * and turn into false, so only failures while closing streams reach the caller.
     */
    public static boolean unzip(String sZipPathFile, String sDestPath) throws IOException {
        boolean result = false;
        // 先指定压缩档的位置和档名，建立FileInputStream对象
        FileInputStream fis = null;
        ZipInputStream zipIs = null;
        ZipEntry entry = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(sZipPathFile);
            // 将fis指定给压缩输入流
            zipIs = new ZipInputStream(fis);
            // 逐个读取压缩实体，使用字节数组读取档案
            byte ch[] = new byte[2048];
            while ((entry = zipIs.getNextEntry()) != null) {
                // Entry names are used under sDestPath; one that leads outside it fails the call. File
                // folds the doubled slash into one separator.
                File zfile = new File(sDestPath + "//" + entry.getName());
                // The trailing separator keeps a sibling such as shaderzip2 from passing the check
                // for shaderzip.
                if (!zfile.getCanonicalPath().startsWith(new File(sDestPath).getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry outside destination: " + entry.getName());
                }
                File fpath = new File(zfile.getParentFile().getPath());
                if (entry.isDirectory()) {
                    if (!zfile.exists()) {
                        zfile.mkdirs();
                    }
                    zipIs.closeEntry();
                } else {
                    if (!fpath.exists()) {
                        fpath.mkdirs();
                    }
                    // fos is reused for each entry and closed after each one; the finally block
                    // closes the last one again.
                    fos = new FileOutputStream(zfile);
                    String zfilePath = zfile.getAbsolutePath();
                    int i;
                    while ((i = zipIs.read(ch)) != -1)
                        fos.write(ch, 0, i);
                    // 关闭输出串流
                    zipIs.closeEntry();
                    fos.flush();
                    fos.close();
                    if (zfilePath.endsWith(".zip")) {
                        // 嵌套的zip解压到同名目录
                        if (!unzip(zfilePath, zfilePath.substring(0, zfilePath.lastIndexOf(".zip")))) {
                            return false;
                        }

                    }

                }
            }
            result = true;
        } catch (Exception Exception) {
            result = false;
            Exception.printStackTrace();
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (zipIs != null) {
                zipIs.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
        return result;
    }
}
