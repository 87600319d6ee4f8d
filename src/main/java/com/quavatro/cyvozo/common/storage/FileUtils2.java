/*
 * Size helpers for CacheDirs: one sums file lengths directly inside a folder, the other renders a
 * byte count with one decimal.
 */
package com.quavatro.cyvozo.common.storage;

import java.io.File;
import java.util.Locale;

final class FileUtils2 {

    static String formatSize(long byteValue) {

        String fileSizeString = "";

        if (byteValue < 1024) {
            // sizes below 1K are reported as an empty string
        } else if (byteValue < 1024 * 1024) {
            // Locale.UK fixes the decimal point as a dot; for example, 1536 bytes gives 1.5K.
            fileSizeString = String.format(Locale.UK, "%.1f", (double) byteValue / 1024) + "K";
        } else if (byteValue < 1024 * 1024 * 1024) {
            fileSizeString = String.format(Locale.UK, "%.1f", (double) byteValue / 1048576) + "M";
        } else {
            fileSizeString = String.format(Locale.UK, "%.1f", (double) byteValue / 1073741824) + "G";
        }
        return fileSizeString;
    }

    static long getDirSize(File dir) {

        long size = 0;
        if (dir == null) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return 0;
        }
        File[] filelist = dir.listFiles();
        if (filelist == null) {
            return 0;
        }
        int len = filelist.length;
        if (len > 0) {
            for (File file : filelist) {
                // Not recursive: a subfolder adds only its own File.length value, not its
                // contents.
                size += file.length();
            }
        }
        return size;
    }

}
