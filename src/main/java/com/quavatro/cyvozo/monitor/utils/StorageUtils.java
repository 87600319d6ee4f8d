/*
 * Builds PhoneStorageInfo snapshots for external storage and for the system partition, combining
 * StatFs block statistics with the sizes of the app's cache and files directories. Total and
 * available sizes are block count times block size, stored both as a number in the requested unit
 * and as text with an automatically chosen unit. Cache and files sizes come from recursive walks
 * in FileSizeUtils.getFileOrFilesSize, and their text joins that number with the unit from
 * getUnitByType. Both methods get the Android context from MonitorFactory's monitor context.
 */
package com.quavatro.cyvozo.monitor.utils;

import android.os.Environment;
import android.os.StatFs;

import com.quavatro.cyvozo.monitor.MonitorFactory;
import com.quavatro.cyvozo.monitor.model.storage.PhoneStorageInfo;

import java.io.File;

/**
 * 存储工具类
 */
public class StorageUtils {

    /**
     * 获取SD卡存储信息
     * @param sizeType 大小单位
     */
    public static PhoneStorageInfo getSDCardInfo(int sizeType)
    {
        PhoneStorageInfo phoneStorageInfo=new PhoneStorageInfo();
        String state = Environment.getExternalStorageState();
        // When external storage is not mounted, a PhoneStorageInfo with no fields set is returned.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            // Block size is held in a long so that blockCount * bc is computed in long arithmetic.
            long bc = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            phoneStorageInfo.sizeType = sizeType;

            String unit=FileSizeUtils.getUnitByType(sizeType);
            File fileCache= MonitorFactory.getMonitorContext().getContext().getExternalCacheDir();

            if(fileCache!=null&&fileCache.exists()) {
                String cacheDir = fileCache.getAbsolutePath();
                double cacheSize = FileSizeUtils.getFileOrFilesSize(cacheDir, sizeType);

                phoneStorageInfo.cacheSize = cacheSize;
                // Joins the double's default text with the unit, so 1.5 with type 3 reads "1.5MB"
                // rather than a two-decimal form.
                phoneStorageInfo.cacheSizeDesc = cacheSize + unit;
            }

            File fileFile= MonitorFactory.getMonitorContext().getContext().getExternalFilesDir("");
            if(fileFile!=null&&fileFile.exists()) {
                String filesDir = fileFile.getAbsolutePath();
                double filesSize = FileSizeUtils.getFileOrFilesSize(filesDir, sizeType);
                phoneStorageInfo.filesSize = filesSize;
                phoneStorageInfo.filesSizeDesc = filesSize + unit;
            }
            // For example 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes; with type 4 that
            // is 4096000000 / 1073741824, about 3.81.
            double mTotalSize =FileSizeUtils.formatFileSize(blockCount*bc,sizeType);
            double mAvailableSize =FileSizeUtils.formatFileSize(availCount*bc,sizeType);
            phoneStorageInfo.totalSize = mTotalSize;
            // The text descriptions ignore sizeType and choose the unit by magnitude, giving
            // "3.81GB" for the example above.
            phoneStorageInfo.totalSizeDesc = FileSizeUtils.formatFileSize(blockCount*bc);

            phoneStorageInfo.availableSize = mAvailableSize;
            phoneStorageInfo.availableSizeDesc = FileSizeUtils.formatFileSize(availCount*bc);

        }
        return phoneStorageInfo;
       }

    /**
     * 获取系统内存存储信息
     * @param sizeType 大小单位
     */
    public static PhoneStorageInfo getSystemMemInfo(int sizeType)
    {
        PhoneStorageInfo phoneStorageInfo=new PhoneStorageInfo();

        // Statistics here are for the partition holding Environment.getRootDirectory(), while
        // cache and files sizes come from the app's internal directories; unlike getSDCardInfo,
        // there is no mounted-state check.
        File pathFile = Environment.getRootDirectory();
        StatFs sf = new StatFs(pathFile.getPath());
        long bc = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        long availCount = sf.getAvailableBlocks();
        phoneStorageInfo.sizeType = sizeType;

        String unit=FileSizeUtils.getUnitByType(sizeType);
        File fileCache=MonitorFactory.getMonitorContext ().getContext().getCacheDir();

        if(fileCache!=null&&fileCache.exists()) {
            String cacheDir = fileCache.getAbsolutePath();
            double cacheSize = FileSizeUtils.getFileOrFilesSize(cacheDir, sizeType);
            phoneStorageInfo.cacheSize = cacheSize;
            phoneStorageInfo.cacheSizeDesc = cacheSize + unit;
        }


        File fileFile=MonitorFactory.getMonitorContext ().getContext().getFilesDir();
        if(fileFile!=null&&fileFile.exists()) {
            String filesDir = MonitorFactory.getMonitorContext().getContext().getFilesDir().getAbsolutePath();
            double filesSize = FileSizeUtils.getFileOrFilesSize(filesDir, sizeType);
            phoneStorageInfo.filesSize = filesSize;
            phoneStorageInfo.filesSizeDesc = filesSize + unit;
        }
        double mTotalSize =FileSizeUtils.formatFileSize(blockCount*bc,sizeType);
        double mAvailableSize =FileSizeUtils.formatFileSize(availCount*bc,sizeType);
        phoneStorageInfo.totalSize = mTotalSize;
        phoneStorageInfo.totalSizeDesc = FileSizeUtils.formatFileSize(blockCount * bc);
        phoneStorageInfo.availableSize = mAvailableSize;
        phoneStorageInfo.availableSizeDesc = FileSizeUtils.formatFileSize(availCount * bc);
        return phoneStorageInfo;
    }
}
