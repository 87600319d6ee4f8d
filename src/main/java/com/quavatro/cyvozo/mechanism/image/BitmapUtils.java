package com.quavatro.cyvozo.mechanism.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * mechanism.bitmap.BitmapUtils under the package some screens import, with the share helpers.
 */
public class BitmapUtils extends com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils {

    /** The largest side a shared picture keeps. */
    private static final int MAX_SHARE_SIDE = 1024;

    protected BitmapUtils() {
    }

    /**
     * The largest power of two that keeps the decoded picture at least reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * A picture fit for sharing: at most MAX_SHARE_SIDE on its longer side.
     */
    public static Bitmap prepareImage(Context context, Bitmap image) {
        if (!isValid(image)) {
            return image;
        }
        int longer = Math.max(image.getWidth(), image.getHeight());
        if (longer <= MAX_SHARE_SIDE) {
            return image;
        }
        return scale(image, MAX_SHARE_SIDE / (float) longer);
    }

    public static Bitmap decodeDrawable(Context context, int resId, int width, int height) {
        Bitmap bitmap = decodeResource(context, resId);
        return bitmap == null ? null : scale(bitmap, width, height);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return scale(bitmap, width, height);
    }
}
