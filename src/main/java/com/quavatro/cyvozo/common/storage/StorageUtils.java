package com.quavatro.cyvozo.common.storage;

/**
 * Folders of recorded media.
 */
public class StorageUtils {

    /** Where screen recordings of rooms are kept. */
    public static String getRecordDirPath() {
        return CacheDirs.getLiveRecordDir();
    }
}
