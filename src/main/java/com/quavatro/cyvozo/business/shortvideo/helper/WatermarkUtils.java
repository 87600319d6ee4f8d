package com.quavatro.cyvozo.business.shortvideo.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

/** The watermark picture that the server issues for saved videos and screen records. */
public class WatermarkUtils {

    /** The picture at path, null when there is none or it can not be read. */
    public static Bitmap decodeBitmap(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return decodeBitmap(path);
    }

    /** The bitmap resized to width x height (null for null, or for a size below one pixel). */
    public static Bitmap scaleBitmap(Bitmap bitmap, double width, double height) {
        if (bitmap == null || width < 1 || height < 1) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
    }
}
