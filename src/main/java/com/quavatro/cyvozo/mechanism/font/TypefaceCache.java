/*
 * Loads typefaces from the app's assets and keeps them in one process-wide map keyed by asset
 * path, so a repeated request for the same name is answered from the map instead of the assets.
 * Callers get the shared instance from getInstance, then call loadTypeface or getTypeface;
 * cacheTypeface can also fill the map directly.
 */
package com.quavatro.cyvozo.mechanism.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义字体的静态缓存
 * <p/>
 * <b>注意，内部会使用强引管理持有自定义字体</b>
 */
public class TypefaceCache {
    private Map<String, Typeface> typefaces;

    private TypefaceCache() {
        typefaces = new HashMap<>();
    }

    public static TypefaceCache getInstance() {
        if (instance == null) {
            synchronized (TypefaceCache.class) {
                if (instance == null) {
                    instance = new TypefaceCache();
                }
            }
        }

        return instance;
    }

    /**
     * An empty or null name returns null without touching the map. On a miss with a null
     * AssetManager it returns null and caches nothing. Only a non-null result from createFromAsset
     * is stored.
     */
    public Typeface loadTypeface(AssetManager assetManager, String ttfName) {
        if (TextUtils.isEmpty(ttfName)) {
            return null;
        }

        Typeface typeface = typefaces.get(ttfName);
        if (typeface == null) {
            if (assetManager == null) {
                return null;
            }
            typeface = Typeface.createFromAsset(assetManager, ttfName);
            if (typeface != null) {
                cacheTypeface(ttfName, typeface);
            }
        }
        return typeface;
    }

    public Typeface getTypeface(AssetManager assetManager, String ttfName) {
        return loadTypeface(assetManager, ttfName);
    }

    public void cacheTypeface(String ttfName, Typeface typeface) {
        typefaces.put(ttfName, typeface);
    }

    /**
     * The double-checked locking in getInstance relies on volatile, so another thread cannot see a
     * reference to a partly constructed instance.
     */
    private static volatile TypefaceCache instance;
}
