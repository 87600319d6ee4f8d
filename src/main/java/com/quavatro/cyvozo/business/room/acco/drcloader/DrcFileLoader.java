/*
 * Process-wide GifFileLoader that keeps its files in a DrcFileCache and is built lazily on the
 * first getInstance call.
 */
package com.quavatro.cyvozo.business.room.acco.drcloader;

import android.content.Context;

import com.quavatro.cyvozo.common.fileloader.FileCache;
import com.quavatro.cyvozo.common.fileloader.GifFileLoader;

public class DrcFileLoader extends GifFileLoader {

    private static DrcFileLoader instance = null;

    /**
     * Synchronized so concurrent first calls build one loader; the context passed on any later
     * call is ignored.
     */
    public static synchronized DrcFileLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DrcFileLoader(context);
        }
        return instance;
    }

    private DrcFileLoader(Context context) {
        // Runs the inherited load thread at priority 4, just below Thread.NORM_PRIORITY.
        loadThread.setPriority(4);
        fileCache = this.createFileCache(context);
    }

    @Override
    protected FileCache createFileCache(Context context) {
        return new DrcFileCache(context);
    }


}
