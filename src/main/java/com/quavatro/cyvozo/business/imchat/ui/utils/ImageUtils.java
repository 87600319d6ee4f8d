package com.quavatro.cyvozo.business.imchat.ui.utils;

import android.graphics.BitmapFactory;

/**
 * Image helpers of the chat.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Width and height of the image file, read from its header; {0, 0} when it can't be read.
     */
    public static int[] getWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
