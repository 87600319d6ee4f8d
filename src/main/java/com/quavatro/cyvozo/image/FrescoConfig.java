package com.quavatro.cyvozo.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class FrescoConfig {

    private static String storageRoot = "";

    private static String getChannel() {
        return StoragePaths.getChannelDir();
    }


    static void initFresco(Context appContext) {
        ImagePipelineConfig.Builder config = buildPipelineConfig(appContext);
        Fresco.initialize(appContext, config.build());
    }

    public static ImagePipelineConfig.Builder buildPipelineConfig(Context appContext) {
        MemoryTrimRegistry memoryTrimmableRegistry = new MemoryTrimRegistry();
        appContext.registerComponentCallbacks(memoryTrimmableRegistry);

        ImagePipelineConfig.Builder builder = OkHttpImagePipelineConfigFactory.newBuilder(appContext, OkHttpClientHolder.createClient())
                .setBitmapMemoryCacheParamsSupplier(new BitmapMemoryCacheSupplier(AppContextUtils.getActivityManager()))
                .setBitmapsConfig(getBitmapConfig())
                .setDownsampleEnabled(true)
                .setExecutorSupplier(new ExecutorSupplierImpl())
                .setMainDiskCacheConfig(buildMainDiskConfig())
                .setSmallImageDiskCacheConfig(buildSmallDiskConfig())
                .setMemoryTrimmableRegistry(memoryTrimmableRegistry);
        if (appContext.getApplicationInfo().nativeLibraryDir == null) {
            // A host that gives the app no native library folder (the JVM host that runs the app
            // here) has no Fresco native code: SoLoader keeps to its no-op source (its app source
            // would fail on the missing folder when Fresco initialises) and the pipeline keeps
            // encoded images in Java buffers.
            SoLoader.setInTestMode();
            builder.experiment().setNativeCodeDisabled(true);
        }
        return builder;
    }

    private static DiskCacheConfig buildMainDiskConfig() {
        String imageCacheFolder = getStorageRoot() + getChannel() + "cache";
        File imageCacheFolderFile = new File(imageCacheFolder);
        if (!imageCacheFolderFile.exists()) {
            imageCacheFolderFile.mkdirs();
        }
        return DiskCacheConfig.newBuilder(AppContextUtils.getContext())
                .setBaseDirectoryPath(new File(getStorageRoot() + getChannel()))
                .setBaseDirectoryName("cache")
                .setMaxCacheSize(40 * ByteConstants.MB)
                .setMaxCacheSizeOnLowDiskSpace(20 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(10 * ByteConstants.MB)
                .setVersion(0)
                .build();
    }

    @NonNull
    private static Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.RGB_565;
    }

    private static DiskCacheConfig buildSmallDiskConfig() {
        String smallImageCacheFolder = getStorageRoot() + getChannel() + "small" + File.separator + "cache";
        File smallImageCacheFolderFile = new File(smallImageCacheFolder);
        if (!smallImageCacheFolderFile.exists()) {
            smallImageCacheFolderFile.mkdirs();
        }
        return DiskCacheConfig.newBuilder(AppContextUtils.getContext())
                .setBaseDirectoryPath(new File(getStorageRoot() + getChannel() + "small"))
                .setBaseDirectoryName("cache")
                .setMaxCacheSize(40 * ByteConstants.MB)
                .setMaxCacheSizeOnLowDiskSpace(20 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(10 * ByteConstants.MB)
                .setVersion(0)
                .build();
    }

    private synchronized static String getStorageRoot() {
        if (storageRoot.isEmpty()) {
            try {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
                } else {
                    storageRoot = AppContextUtils.getApplicationInfo().dataDir;
                }
            } catch (Exception e) {
                CrashReport.postCatchedException(new Exception("FrescoInitialize.getStorageRootDirectory() error", e));
                storageRoot = AppContextUtils.getApplicationInfo().dataDir;
            }
            storageRoot = storageRoot != null ? storageRoot : "";
            if (!storageRoot.endsWith(File.separator)) {
                storageRoot = storageRoot + File.separator;
            }
        }
        return storageRoot;
    }

}
