/*
 * Filesystem helpers for the bundle update flow: creating and deleting files or whole directory
 * trees, and extracting a zip archive into a destination folder. unzip builds each output path
 * from the destination and the entry name, skips any entry whose canonical path falls outside the
 * destination, creates missing parent folders, then copies the entry bytes out in 4096-byte
 * chunks.
 */
package com.quavatro.cyvozo.react.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class BundleFileUtils {

    static boolean makeDirs(File file) {
        return file.mkdirs();
    }

    /**
     * Returns false both when the file is missing and when deletion fails, so callers cannot tell
     * the two apart.
     */
    static boolean deleteFile(File file) {
        return file.exists() && file.delete();
    }

    /**
     * Depth-first: children go before the folder itself, because File.delete fails on a non-empty
     * directory. A null argument throws NullPointerException at exists().
     */
    static void deleteRecursively(File folder) {
        if (!folder.exists()) {
            return;
        }
        if (folder.isDirectory()) {
            File[] list = folder.listFiles();

            // listFiles returns null on an I/O error; the loop is then skipped and the later
            // folder delete fails quietly if anything remains inside.
            if (list != null) {
                for (File f : list) {
                    if (f.isFile()) {
                        deleteFile(f);
                    } else if (f.isDirectory()) {
                        deleteRecursively(f);
                    }
                }
            }
            deleteFile(folder);
        } else if (folder.isFile()) {
            deleteFile(folder);
        }
    }

    static void unzip(File zipFile, File destDir) throws IOException {
        ZipFile bundleZip = new ZipFile(zipFile);
        try {
            // The trailing separator keeps the prefix check exact: with destination /data/x, the
            // path /data/xy/a would pass a bare startsWith("/data/x") but fails against
            // "/data/x/".
            String canonicalDestDir = destDir.getCanonicalPath() + File.separator;
            for (Enumeration<? extends ZipEntry> entries = bundleZip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                String zipEntryName = entry.getName();

                // Backslashes become forward slashes so that the lastIndexOf('/') split below
                // finds the parent folder even for entry names that use Windows separators.
                String outPath = (destDir + "/" + zipEntryName).replaceAll("\\\\", "/");

                // Skip entries that would be written outside the destination folder
                if (!new File(outPath).getCanonicalPath().startsWith(canonicalDestDir)) {
                    continue;
                }

                // The parent folder is everything before the last slash, so
                // "dest/a_8_2/index.android.bundle" gives "dest/a_8_2".
                File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
                if (!file.exists()) {
                    makeDirs(file);
                }
                File childFile = new File(outPath);
                // Directory entries, and any path already present as a directory, are not copied.
                if (childFile.isDirectory()) {
                    continue;
                }

                InputStream in = bundleZip.getInputStream(entry);
                FileOutputStream out = new FileOutputStream(outPath);
                try {
                    byte[] _buf = new byte[4096];
                    int len;
                    // read returns -1 at end of stream; a return of 0 also ends the loop.
                    while ((len = in.read(_buf)) > 0) {
                        out.write(_buf, 0, len);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            bundleZip.close();
        }

    }
}
