/*
 * Reports whether a file exists at the given path, returning false if the check throws after
 * printing the stack trace.
 */
package com.quavatro.cyvozo.business.imchat.ui.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;

public class FileUtils2 {

    public static boolean fileExists(String filePath) {
        boolean exists = false;

        try {
            File file = new File(filePath);
            exists = file.exists();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return exists;
    }
}
