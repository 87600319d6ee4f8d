package com.quavatro.cyvozo.fresco;

import android.app.ActivityManager;
import android.util.Log;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.quavatro.cyvozo.base.utils.AppContexts;

/**
 * Calculates the bitmap memory cache parameters.
 */
class MemoryCacheSupplier implements Supplier {

    private final ActivityManager activityManager;

    /**
     * Supplies the bitmap memory cache params.
     */
    @Override
    public Object get() {
        return createParams();
    }

    MemoryCacheSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    public MemoryCacheParams createParams() {
        final int maxCacheSize = computeMaxCacheSize();
        if (AppContexts.isDebuggable()) {
            Log.e("BitmapMemoryCache", "maxCacheSize = " + maxCacheSize);
        }
        return new MemoryCacheParams(
                maxCacheSize,
                256,
                Integer.MAX_VALUE,
                Integer.MAX_VALUE,
                Integer.MAX_VALUE);
    }

    /**
     * Calculates the maximum size of the memory cache from the memory class of the app:
     * 4MB below 32MB, 6MB below 64MB, else 1/5th of it and at most 20MB.
     *
     * @return The max size of the memory cache in bytes
     */
    private int computeMaxCacheSize() {
        // Returns total heap size in B
        int memoryClass = Math.min(activityManager.getMemoryClass() * 1024 * 1024, Integer.MAX_VALUE);

        if (memoryClass < 32 * 1024 * 1024) {
            return 4 * 1024 * 1024;
        } else if (memoryClass < 64 * 1024 * 1024) {
            return 6 * 1024 * 1024;
        } else {
            return Math.min(20 * 1024 * 1024, memoryClass / 5);
        }
    }
}
