/*
 * Process-wide GifFileLoader that keeps its files in an LrcFileCache and is built lazily on the
 * first getInstance call.
 */
package com.quavatro.cyvozo.business.room.acco.lyricloader;

import android.content.Context;

import com.quavatro.cyvozo.common.fileloader.FileCache;
import com.quavatro.cyvozo.common.fileloader.GifFileLoader;

public class LrcFileLoader extends GifFileLoader {

    private static LrcFileLoader instance = null;

    /**
     * Synchronized so concurrent first calls build one loader; the context passed on any later
     * call is ignored.
     */
    public static synchronized LrcFileLoader getInstance(Context context) {
        if (instance == null) {
            instance = new LrcFileLoader(context);
        }
        return instance;
    }

    private LrcFileLoader(Context context) {
        // Runs the inherited load thread at priority 4, just below Thread.NORM_PRIORITY.
        loadThread.setPriority(4);
        fileCache = this.createFileCache(context);
    }

    @Override
    protected FileCache createFileCache(Context context) {
        return new LrcFileCache(context);
    }

}
