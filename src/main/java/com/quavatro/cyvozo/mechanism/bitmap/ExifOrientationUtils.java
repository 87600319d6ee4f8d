package com.quavatro.cyvozo.mechanism.bitmap;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * How far a photo must be turned to stand upright, from its EXIF orientation.
 */
public final class ExifOrientationUtils {
    private ExifOrientationUtils() {
    }

    /**
     * 0, 90, 180 or 270; 0 when the file has no orientation or cannot be read.
     */
    public static int getRotationDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
