/*
 * Gives one shared FileLoader whose cache is an LrcFileCache, built from the Context passed to the
 * first getInstance call. Later calls return that same loader and ignore their Context.
 */
package com.quavatro.cyvozo.business.room.acco.lyricloader;

import android.content.Context;

import com.quavatro.cyvozo.common.fileloader.FileCache;
import com.quavatro.cyvozo.common.fileloader.FileLoader;

public class LrcLoader extends FileLoader {
    
    private static LrcLoader instance;
    
    private LrcLoader(Context context) {
        super();
        
        worker.setPriority(4);

        cache = createCache(context);
    }
    
    @Override
    protected FileCache createCache(Context context) {
        return new LrcFileCache(context);
    }
    
    public static synchronized LrcLoader getInstance(Context context) {
        if (instance == null) {
            instance = new LrcLoader(context);
        }
        return instance;
    }
}
