package com.quavatro.cyvozo.image;

import android.app.ActivityManager;
import android.util.Log;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.quavatro.cyvozo.base.utils.AppContextUtils;

class BitmapMemoryCacheSupplier implements Supplier {

  @Override
  public Object get() {
    return getMemoryCacheParams();
  }

  private final ActivityManager activityManager;

  BitmapMemoryCacheSupplier(ActivityManager activityManager) {
    this.activityManager = activityManager;
  }

  public MemoryCacheParams getMemoryCacheParams() {
    int maxCacheSize = computeMaxCacheSize();
    if (AppContextUtils.isDebug()) {
      Log.e("BitmapMemoryCache", "maxCacheSize = " + maxCacheSize);
    }
    return new MemoryCacheParams(maxCacheSize, 256, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  /**
   * @return max cache size in bytes
   */
  private int computeMaxCacheSize() {
    int availableMemory = activityManager.getMemoryClass() * ByteConstants.MB;
    int maxMemory = Math.min(availableMemory, Integer.MAX_VALUE);
    return maxMemory < 32 * ByteConstants.MB ? 4 * ByteConstants.MB :
            maxMemory < 64 * ByteConstants.MB ? 6 * ByteConstants.MB : Math.min(
            20 * ByteConstants.MB, maxMemory / 5);
  }
}
