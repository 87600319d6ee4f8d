/*
 * Builds and installs the Fresco image pipeline configuration: an OkHttp network layer, a memory
 * cache sized by MemoryCacheSupplier, RGB_565 bitmaps, downsampling, the app's executors, two disk
 * caches and a memory-trim registry. Both disk caches live under a root that getStorageRoot
 * resolves once, followed by the image folder from CacheDirs. The root is external storage when it
 * is mounted and otherwise the app's data directory. initialize must run before Fresco is used;
 * FrescoInitializer calls it when the app is created.
 */
package com.quavatro.cyvozo.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.storage.CacheDirs;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class FrescoConfig {

    /**
     * An empty string means the root is not resolved yet; getStorageRoot fills it on the first
     * call and caches it with a trailing separator.
     */
    private static String storageRoot = "";
    private static String getAppFolder() {
        return CacheDirs.getNewImageDir();
    }

    /**
     * Builds the whole configuration and passes it to Fresco.initialize.
     */
    static void initialize(Context appContext) {
        ImagePipelineConfig.Builder config = createConfig(appContext);
        Fresco.initialize(appContext, config.build());
    }

    public static ImagePipelineConfig.Builder createConfig(Context appContext) {
        // The same object receives the system's memory callbacks and serves as Fresco's trimmable
        // registry, so caches that Fresco registers with it are trimmed under memory pressure.
        MemoryTrimCallbacks memoryTrimmableRegistry = new MemoryTrimCallbacks();
        appContext.registerComponentCallbacks(memoryTrimmableRegistry);

        return OkHttpImagePipelineConfigFactory.newBuilder(appContext, OkHttpClientHolder.createClient())
                .setBitmapMemoryCacheParamsSupplier(new MemoryCacheSupplier(AppContexts.getActivityManager()))
                .setBitmapsConfig(bitmapConfig())
                .setDownsampleEnabled(true)
                .setExecutorSupplier(new ExecutorFactory())
                .setMainDiskCacheConfig(mainDiskCacheConfig())
                .setSmallImageDiskCacheConfig(smallDiskCacheConfig())
                .setMemoryTrimmableRegistry(memoryTrimmableRegistry);
    }


    // ------------- 磁盘缓存配置 ------------- 默认主磁盘缓存配置

    private static DiskCacheConfig mainDiskCacheConfig() {
        // The directory root + image folder + "cache" is created up front; it is the same path
        // formed by the base directory and base name passed to DiskCacheConfig below.
        String imageCacheFolder = getStorageRoot() + getAppFolder() + "cache";
        File imageCacheFolderFile = new File(imageCacheFolder);
        if (!imageCacheFolderFile.exists()) {
            imageCacheFolderFile.mkdirs();
        }
        return DiskCacheConfig.newBuilder(AppContexts.getAppContext())
                .setBaseDirectoryPath(new File(getStorageRoot() + getAppFolder()))
                .setBaseDirectoryName("cache")
                .setMaxCacheSize(41943040L)
                .setMaxCacheSizeOnLowDiskSpace(20971520L)
                .setMaxCacheSizeOnVeryLowDiskSpace(10485760L)
                .setVersion(0)
                .build();
    }

    // ------------- Bitmap配置 ------------- 避免OOM，配置全局的RGB_565
    @NonNull
    private static Bitmap.Config bitmapConfig() {
        // RGB_565 uses two bytes per pixel instead of four for ARGB_8888 but has no alpha channel,
        // so transparent areas are not kept.
        return Bitmap.Config.RGB_565;
    }

    // ------------- 磁盘缓存配置  ------------- 对小文件做为单独的磁盘缓存

    private static DiskCacheConfig smallDiskCacheConfig() {

        // Small images get their own cache at root + image folder + "small/cache", with the same
        // size limits as the main cache.
        String smallImageCacheFolder = getStorageRoot() + getAppFolder() + "small" +
                File.separator
                + "cache";

        File smallImageCacheFolderFile = new File(smallImageCacheFolder);
        if (!smallImageCacheFolderFile.exists()) {
            smallImageCacheFolderFile.mkdirs();
        }

        return DiskCacheConfig.newBuilder(AppContexts.getAppContext())
                .setBaseDirectoryPath(new File(getStorageRoot() + getAppFolder() + "small"))
                .setBaseDirectoryName("cache")
                .setMaxCacheSize(41943040L)
                .setMaxCacheSizeOnLowDiskSpace(20971520L)
                .setMaxCacheSizeOnVeryLowDiskSpace(10485760L)
                .setVersion(0)
                .build();
    }

    // ------------------------- 获取储存缓存地址 --------------------------
    private synchronized static String getStorageRoot() {
        // Synchronized so that concurrent first calls resolve the root only once. For example, an
        // external path "/storage/emulated/0" becomes "/storage/emulated/0/". If the lookup
        // throws, the error is reported and the data directory is used. A null result becomes ""
        // and then the separator alone, which also ends later lookups.
        if (storageRoot.isEmpty()) {
            try {
                if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
                            storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
                } else {
                    storageRoot = AppContexts.getApplicationInfo().dataDir;
                }
            } catch (Exception e) {
                CrashReport.postCatchedException(new Exception("FrescoInitialize.getStorageRootDirectory() error", e));
                storageRoot = AppContexts.getApplicationInfo().dataDir;
            }
            storageRoot = storageRoot != null ? storageRoot : "";
            if (!storageRoot.endsWith(File.separator)) {
                storageRoot += File.separator;
            }
        }
        return storageRoot;
    }

}
