package com.quavatro.cyvozo.business.imchat.ui.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * Files of the chat on this device.
 */
public final class IMFileUtils {

    private IMFileUtils() {
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
