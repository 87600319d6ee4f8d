/*
 * Stores and looks up string values by key in a DiskCache that is built lazily, on the first put
 * or get, from the context held by OkHttpClientHolder.
 */
package com.quavatro.cyvozo.network.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.network.utils.DiskCache;

import java.io.File;

public class HttpCache {
    /**
     * The memoize wrapper keeps the first DiskCache it gets, so all puts and gets share one
     * instance and the directory is resolved only once.
     */
    private static final Supplier<DiskCache> cacheSupplier = Suppliers.memoize(new Supplier<DiskCache>() {
        // OkHttpClientHolder must already hold a context at first access, because getCachePath
        // dereferences it.
        public DiskCache createCache() {
            Context ctx = OkHttpClientHolder.getContext();
            String path = HttpCache.getCachePath(ctx);
            return new DiskCache(new File(path));
        }

        @Override
        public DiskCache get() {
            return createCache();
        }
    });

    @NonNull
    @VisibleForTesting
    public static String getCachePath(Context ctx) {
        // The path is the files directory's absolute path with "HttpCache" concatenated directly
        // onto it.
        return ctx.getFilesDir().getAbsolutePath().concat("HttpCache");
    }

    public static void put(String key, String value) {
      cacheSupplier.get().put(key, value);
    }

  public static String get(String key) {
    return cacheSupplier.get().get(key);
  }
}
