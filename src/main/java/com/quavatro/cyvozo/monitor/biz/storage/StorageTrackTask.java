/*
 * A TimerTask that builds one StorageModel per run and hands it to the listener. In memory mode it
 * reads the app's cache, data and code sizes from the platform and pairs them with
 * StorageUtils.getSystemMemInfo. Otherwise it uses StorageUtils.getSDCardInfo and sets no app
 * sizes. In both modes each target directory is sized with FileSizeUtils in list order, and
 * sizeType is passed unchanged to every helper.
 */
package com.quavatro.cyvozo.monitor.biz.storage;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.monitor.MonitorFactory;
import com.quavatro.cyvozo.monitor.api.StorageMonitor;
import com.quavatro.cyvozo.monitor.model.storage.AppStorageInfo;
import com.quavatro.cyvozo.monitor.model.storage.PhoneStorageInfo;
import com.quavatro.cyvozo.monitor.model.storage.StorageModel;
import com.quavatro.cyvozo.monitor.utils.FileSizeUtils;
import com.quavatro.cyvozo.monitor.utils.StorageUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Storage信息监控
 */
public class StorageTrackTask extends TimerTask {
    /**
     * Paths sized on every run. Null means no per-directory entries are added.
     */
    private ArrayList<String> targetDirs;
    private StorageMonitor.StorageInfoChangeListener mListener;
    /**
     * Chooses between memory mode and SD-card mode for the whole life of the task.
     */
    private boolean isMem;
    private int sizeType;

    public StorageTrackTask(ArrayList<String> targetDirs,boolean isMemory,int sizeType,StorageMonitor.StorageInfoChangeListener l){
        this.targetDirs = targetDirs;
        this.isMem = isMemory;
        this.mListener = l;
        this.sizeType = sizeType;
    }

    @Override
    public void run() {
        try {
            // The inner catch covers only this branch, so a reflection failure here is printed and
            // the run ends without a report.
            if(isMem){  //监测内存信息的时候才需要监听packageMemSize
                try {
                    Context context = MonitorFactory.getMonitorContext().getContext();
                    // N_MR1 is API 25, so API 26 and above take the StorageStatsManager path, and
                    // older releases use PackageManager.getPackageSizeInfo.
                    if (Build.VERSION.SDK_INT>Build.VERSION_CODES.N_MR1) {
                        // The platform classes, methods and fields are looked up by name through
                        // reflection on every run, and the service is fetched by its name
                        // "storagestats".
                        Class clazz_storage_stats_manager=Class.forName("android.app.usage.StorageStatsManager");
                        Object object_storage_stats_manager=context.getSystemService("storagestats");
                        Method method_query_stats_for_package= clazz_storage_stats_manager.getMethod("queryStatsForPackage", UUID.class,String.class,UserHandle.class);
                        Class clazz_storage_stats=Class.forName("android.app.usage.StorageStats");
                        Class clazz_storage_manager=Class.forName("android.os.storage.StorageManager");
                        Field field_default_uuid=clazz_storage_manager.getDeclaredField("UUID_DEFAULT");

                        // Queries the default storage volume for this package and the calling
                        // user. StorageManager.UUID_DEFAULT is a static field, hence the null
                        // receiver.
                        Object object_storage_stats =  method_query_stats_for_package.invoke(object_storage_stats_manager,
                                (UUID) field_default_uuid.get(null),
                                context.getPackageName(),
                                Process.myUserHandle());

                        Method method_get_cache_bytes=clazz_storage_stats.getMethod("getCacheBytes");
                        Method method_get_data_bytes=clazz_storage_stats.getMethod("getDataBytes");
                        Method method_get_app_bytes=clazz_storage_stats.getMethod("getAppBytes");

                        // The reflective calls return boxed Long values that are unboxed here.
                        // getAppBytes is stored as the code size.
                        long cacheBytes=(Long)method_get_cache_bytes.invoke(object_storage_stats);
                        long dataBytes=(Long)method_get_data_bytes.invoke(object_storage_stats);
                        long codeBytes=(Long)method_get_app_bytes.invoke(object_storage_stats);
                        StorageModel storageModel = new StorageModel();
                        PhoneStorageInfo phoneStorageInfo = StorageUtils.getSystemMemInfo(sizeType);
                        phoneStorageInfo.appCacheSize = cacheBytes;
                        phoneStorageInfo.appDataSize = dataBytes;
                        phoneStorageInfo.appCodeSize = codeBytes;
                        storageModel.phoneStorageInfo = phoneStorageInfo;

                        // With an empty targetDirs, the model still gets an empty, non-null list.
                        // Only a null targetDirs leaves appStorageInfos as StorageModel created
                        // it.
                        if(targetDirs != null){
                            Iterator<String> it = targetDirs.iterator();
                            if(storageModel.appStorageInfos == null){
                                storageModel.appStorageInfos = new ArrayList<>();
                            }
                            while(it.hasNext()){
                                String path = it.next();
                                AppStorageInfo storageInfo = FileSizeUtils.getStorageInfo(path,sizeType);
                                // Whatever FileSizeUtils returns for a path is added as-is, so the
                                // list keeps one entry per path in input order.
                                storageModel.appStorageInfos.add(storageInfo);
                            }
                        }

                        if(mListener != null){
                            mListener.onStorageChange(storageModel);
                        }

                    } else{
                        // The method is fetched by reflection with the (String,
                        // IPackageStatsObserver) signature and invoked on the context's
                        // PackageManager.
                        Method method=PackageManager.class.getMethod("getPackageSizeInfo",  String.class,   IPackageStatsObserver.class);
                        // The sizes arrive through the observer, so the report is built and sent
                        // inside onGetStatsCompleted rather than in run() itself.
                        method.invoke(context.getPackageManager(),  context.getPackageName(), new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                                StorageModel storageModel = new StorageModel();
                                // Same building steps as the newer-API branch, with the sizes
                                // taken from the PackageStats fields.
                                PhoneStorageInfo phoneStorageInfo = StorageUtils.getSystemMemInfo(sizeType);
                                phoneStorageInfo.appCacheSize = pStats.cacheSize;
                                phoneStorageInfo.appDataSize = pStats.dataSize;
                                phoneStorageInfo.appCodeSize = pStats.codeSize;
                                storageModel.phoneStorageInfo = phoneStorageInfo;

                                if(targetDirs != null){
                                    Iterator<String> it = targetDirs.iterator();
                                    if(storageModel.appStorageInfos == null){
                                        storageModel.appStorageInfos = new ArrayList<>();
                                    }
                                    while(it.hasNext()){
                                        String path = it.next();
                                        AppStorageInfo storageInfo = FileSizeUtils.getStorageInfo(path,sizeType);
                                        storageModel.appStorageInfos.add(storageInfo);
                                    }
                                }

                                if(mListener != null){
                                    mListener.onStorageChange(storageModel);
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    ThrowableExtension.printStackTrace(e);
                }

            }else{
                // SD-card mode skips the app-size query, so appCacheSize, appDataSize and
                // appCodeSize are never set here.
                StorageModel storageModel = new StorageModel();
                PhoneStorageInfo phoneStorageInfo = StorageUtils.getSDCardInfo(sizeType);
                storageModel.phoneStorageInfo = phoneStorageInfo;

                if(targetDirs != null){
                    Iterator<String> it = targetDirs.iterator();
                    if(storageModel.appStorageInfos == null){
                        storageModel.appStorageInfos = new ArrayList<>();
                    }
                    while(it.hasNext()){
                        String path = it.next();
                        AppStorageInfo storageInfo = FileSizeUtils.getStorageInfo(path,sizeType);
                        storageModel.appStorageInfos.add(storageInfo);
                    }
                }

                if(mListener != null){
                    mListener.onStorageChange(storageModel);
                }

            }
        }catch (Exception e){
            // Catches failures of the SD-card branch, so a bad run does not end the Timer thread.
            ThrowableExtension.printStackTrace(e);
        }

    }
}
