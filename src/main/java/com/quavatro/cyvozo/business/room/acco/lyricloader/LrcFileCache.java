/*
 * File cache whose storage directory comes from CacheDirs.getLyricDir(); all other caching
 * behavior is inherited from FileCache.
 */
package com.quavatro.cyvozo.business.room.acco.lyricloader;

import android.content.Context;

import com.quavatro.cyvozo.common.fileloader.FileCache;
import com.quavatro.cyvozo.common.storage.CacheDirs;

public class LrcFileCache extends FileCache {
    @Override
    public String getCacheDir() {
        return CacheDirs.getLyricDir();
    }

    public LrcFileCache(Context context) {
        super(context);
    }
}
