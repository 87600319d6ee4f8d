package com.quavatro.panel.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    /** A mutable copy in the same pixel format (ARGB_8888 when the source has none); null for null. */
    public static Bitmap copy(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return bitmap.copy(config, true);
    }
}
