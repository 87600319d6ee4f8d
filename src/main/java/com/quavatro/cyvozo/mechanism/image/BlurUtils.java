package com.quavatro.cyvozo.mechanism.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap with three box blur passes (close to a gaussian blur of the same radius).
 */
public final class BlurUtils {
    private BlurUtils() {
    }

    /**
     * A mutable bitmap is blurred in place and returned; an immutable one is left as it is and a
     * blurred copy is returned.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        if (bitmap == null || bitmap.isRecycled() || radius < 1) {
            return bitmap;
        }
        Bitmap target = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = target.getWidth();
        int height = target.getHeight();
        int[] pixels = new int[width * height];
        target.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        target.setPixels(pixels, 0, width, 0, 0, width, height);
        return target;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, from source into dest.
     */
    private static void boxBlur(int[] source, int[] dest, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int pixel = source[horizontal ? line * width + k : k * width + line];
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xFF;
                    g += (pixel >> 8) & 0xFF;
                    b += pixel & 0xFF;
                    count++;
                }
                dest[horizontal ? line * width + i : i * width + line] =
                        ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
