/*
 * File cache whose storage directory comes from CacheDirs.getDrcDir(); all other caching behavior
 * is inherited from FileCache.
 */
package com.quavatro.cyvozo.business.room.acco.drcloader;

import android.content.Context;

import com.quavatro.cyvozo.common.fileloader.FileCache;
import com.quavatro.cyvozo.common.storage.CacheDirs;

public class DrcFileCache extends FileCache {
    @Override
    public String getCacheDir() {
        return CacheDirs.getDrcDir();
    }

    public DrcFileCache(Context context) {
        super(context);
    }
}
