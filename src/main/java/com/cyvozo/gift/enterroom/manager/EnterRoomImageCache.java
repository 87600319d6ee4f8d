/*
 * Process-wide singleton that maps entry-effect image ids to bitmaps by delegating to a private
 * EnterRoomResourceCache; getBitmap returns null when nothing is stored under the id.
 */
package com.cyvozo.gift.enterroom.manager;

import android.graphics.Bitmap;

import com.cyvozo.gift.util.BitmapUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;

import java.io.File;

/**
 * 进场动画资源图片动画相关store
 */
public class EnterRoomImageCache {
    public static final String TAG = EnterRoomImageCache.class.getSimpleName();
    private final String enterRDirName = "enterR";
    private final String svgaDirName = "svga";
    /**
     * Created while the class loads, so the field initializers below, including the call to
     * AppContexts.getAppContext(), run the first time the class is touched; the application
     * context must be available by then.
     */
    private static final EnterRoomImageCache INSTANCE = new EnterRoomImageCache();
    private final int maxRetries = 3;
    private final int maxConcurrent = 4;
    private final int minVersion = 1;

    private String cacheRoot = AppContexts.getAppContext().getCacheDir().getAbsolutePath() + File.separator + enterRDirName;
    public String svgaRoot = cacheRoot + File.separator + svgaDirName;

    public static EnterRoomImageCache getInstance() {
        return INSTANCE;
    }

    private BitmapUtils.ResourceLoader loader = new BitmapUtils.ResourceLoader() {
    };

    private EnterRoomResourceCache bitmapCache = new EnterRoomResourceCache();

    private EnterRoomImageCache() {
    }

    public Bitmap getBitmap(int id) {
        return bitmapCache.getBitmap(id);
    }
}
