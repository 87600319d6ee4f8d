/*
 * Gives one shared FileLoader whose cache is a DrcFileCache, built from the Context passed to the
 * first getInstance call. Later calls return that same loader and ignore their Context.
 */
package com.quavatro.cyvozo.business.room.acco.drcloader;

import android.content.Context;

import com.quavatro.cyvozo.common.fileloader.FileCache;
import com.quavatro.cyvozo.common.fileloader.FileLoader;

public class DrcLoader extends FileLoader {
    
    private static DrcLoader instance;
    
    private DrcLoader(Context context) {
        super();
        
        worker.setPriority(4);

        cache = createCache(context);
    }
    
    @Override
    protected FileCache createCache(Context context) {
        return new DrcFileCache(context);
    }
    
    public static synchronized DrcLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DrcLoader(context);
        }
        return instance;
    }
}
