/*
 * A FileCache whose storage location is the directory CacheDirs gives for GIFs; all other caching
 * behaviour comes from FileCache.
 */
package com.quavatro.cyvozo.business.room.gifresourceloader;

import android.content.Context;

import com.quavatro.cyvozo.common.storage.CacheDirs;
import com.quavatro.cyvozo.common.fileloader.FileCache;

public class GifFileCache extends FileCache {

    public GifFileCache(Context context) {
        super(context);
    }

    @Override
    public String getCachePath() {
        return CacheDirs.getGifDir();
    }
}
