/*
 * Extracts a zip archive into a folder, refusing any entry whose canonical path falls outside that
 * folder, and extracts each inner .zip it writes into a sibling folder named after it.
 * unzipWithDelete does the work and can remove the source archive once everything succeeds; unzip
 * calls it without deleting.
 */
package com.cyvozo.gift.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    public static boolean unzip(String sZipPathFile, String sDestPath) throws IOException {
        return unzipWithDelete(sZipPathFile, sDestPath, false);
    }

    /**
     * Returns false when any entry fails, nested ones included, since a path-escape IOException is
     * also caught here; only the closes in finally can still throw. The source is deleted only
     * after every entry is written.
     */
    public static boolean unzipWithDelete(String sZipPathFile, String sDestPath, boolean delete) throws IOException {
        FileInputStream fins = null;
        ZipInputStream zins = null;
        FileOutputStream fouts = null;
        try {
            fins = new FileInputStream(sZipPathFile);
            zins = new ZipInputStream(fins);
            ZipEntry ze = null;
            byte[] ch = new byte[2048];
            // File collapses the doubled slash, so destDir resolves to sDestPath itself.
            File destDir = new File(sDestPath + "//");
            while ((ze = zins.getNextEntry()) != null) {
                File zfile = new File(sDestPath + "//" + ze.getName());
                if (!isInsideDir(destDir, zfile)) {
                    throw new IOException("Zip entry outside destination: " + ze.getName());
                }
                // Taken from the entry's parent, so a file listed before its folder entry still
                // gets that folder made.
                File fpath = new File(zfile.getParentFile().getPath());
                if (ze.isDirectory()) {
                    if (!zfile.exists())
                        zfile.mkdirs();
                    zins.closeEntry();
                } else {
                    if (!fpath.exists())
                        fpath.mkdirs();
                    fouts = new FileOutputStream(zfile);
                    String zfilePath = zfile.getAbsolutePath();
                    int i;
                    while ((i = zins.read(ch)) != -1)
                        fouts.write(ch, 0, i);
                    zins.closeEntry();
                    fouts.flush();
                    fouts.close();
                    // nested archives are extracted next to themselves
                    if (zfilePath.endsWith(".zip")) {
                        // For example dest/a/b.zip is extracted into dest/a/b and b.zip is kept; a
                        // nested failure stops the outer loop with false.
                        if (!unzip(zfilePath, zfilePath.substring(0, zfilePath.lastIndexOf(".zip")))) {
                            return false;
                        }
                    }
                }
            }

            if (delete) {
                new File(sZipPathFile).delete();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fouts != null) {
                fouts.close();
            }
            if (zins != null) {
                zins.close();
            }
            if (fins != null) {
                fins.close();
            }
        }
    }

    /**
     * Canonical paths resolve .. and symlinks, so an entry named ../x fails the check. The
     * separator added to the prefix keeps a sibling like /data/gift2 from matching /data/gift.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(dirPath)) {
            return true;
        }
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }


}
