/*
 * Holds per-id resources for entry effects in five concurrent maps keyed by resource id; only the
 * bitmap map is read, through getBitmap, which returns null for an id with no stored bitmap.
 */
package com.cyvozo.gift.enterroom.manager;

import android.graphics.Bitmap;

import com.airbnb.lottie.LottieComposition;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * EnterRoomResourceCache
 * 进场特效资源缓存管理类，储存进场特效动画资源路径，bitmap，与animation
 */

public class EnterRoomResourceCache {

    private final Map<Integer, Bitmap> bitmaps = new ConcurrentHashMap<>();
    private final Map<Integer, LottieComposition> animations = new ConcurrentHashMap<>();
    private final Map<Integer, String> paths = new ConcurrentHashMap<>();
    private final Map<Integer, File> files = new ConcurrentHashMap<>();
    private final Map<Integer, String> names = new ConcurrentHashMap<>();

    public Bitmap getBitmap(int id) {
        return bitmaps.get(id);
    }

}
