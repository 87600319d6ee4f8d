/*
 * Declares storage space monitoring with separate external and inner checks. Each check is started
 * with its own StorageConfig and StorageInfoChangeListener and stopped by its own method, apart
 * from the stopMonitor inherited from BaseMonitor. The listener receives a StorageModel on each
 * change.
 */
package com.quavatro.cyvozo.monitor.api;

import com.quavatro.cyvozo.monitor.model.storage.StorageConfig;
import com.quavatro.cyvozo.monitor.model.storage.StorageModel;

/**
 * 存储空间监控
 */
public interface StorageMonitor extends BaseMonitor {

    interface StorageInfoChangeListener {
        void onStorageChange(StorageModel storage);
    }

    /**
     * 检测外部存储使用空间
     *
     * @param storageConfig 存储监控配置
     * @param listener      数据变化回调监听器
     */
    void startExternalStorageMonitor(StorageConfig storageConfig, StorageInfoChangeListener listener);

    void stopExternalStorageMonitor();

    /**
     * 检测内部存储使用空间
     *
     * @param storageConfig 存储监控配置
     * @param listener      数据变化回调监听器
     */
    void startInnerStorageMonitor(StorageConfig storageConfig, StorageInfoChangeListener listener);

    void stopInnerStorageMonitor();
}
