/*
 * Static one-shot handoff of bitmaps by key: take returns the stored bitmap, or null if absent,
 * and removes it.
 */
package com.quavatro.cyvozo.business.shortvideo.cache;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
    private static Map<String, Bitmap> bitmaps = new HashMap<>();

    public static void put(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    public static Bitmap take(String key) {
        Bitmap ret = bitmaps.get(key);
        bitmaps.remove(key);
        return ret;
    }
}
