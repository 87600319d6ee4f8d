package com.quavatro.cyvozo.business.shortvideo.helper;

import android.os.StatFs;

/**
 * Free space where the recorder writes its segments.
 */
public class StorageUtils2 {

    /**
     * Free megabytes of the video folder's volume; 0 when it can't be read.
     */
    public static long getAvailableSpace() {
        try {
            StatFs stat = new StatFs(VideoPaths.getImageDir());
            return stat.getAvailableBytes() / (1024L * 1024L);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
