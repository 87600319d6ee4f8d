/*
 * Declares the memory monitor, started with a MemoryConfig and a completion listener that carries
 * no data; collected MemoryModel entries are read through getMemoryInfo.
 */
package com.quavatro.cyvozo.monitor.api;

import com.quavatro.cyvozo.monitor.model.memory.MemoryConfig;
import com.quavatro.cyvozo.monitor.model.memory.MemoryModel;

import java.util.ArrayList;

/**
 * 内存监控
 */
public interface MemoryMonitor extends BaseMonitor {

    interface MemoryInfoChangeListener {
        void onMemoryComplete();
    }

    /**
     * 获取内存详细信息
     */
    void startMonitor(MemoryConfig memoryConfig, MemoryInfoChangeListener listener);

    boolean isLowMemory();

    ArrayList<MemoryModel> getMemoryInfo();
}
