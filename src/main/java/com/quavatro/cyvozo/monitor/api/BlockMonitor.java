/*
 * Declares the page jank monitor. It starts with a BlockConfig and a listener that gets a page
 * name and a list of doubles, and it can be queried, paused and restarted.
 */
package com.quavatro.cyvozo.monitor.api;

import com.quavatro.cyvozo.monitor.model.block.BlockConfig;

import java.util.List;

/**
 * 页面卡顿监控
 */
public interface BlockMonitor extends BaseMonitor {

    interface OnePageListener{
        void onResult(String blockPageName, List<Double> charBlockList);
    }

    /**
     * 获取页间卡顿率信息
     */
    void  startMonitor(BlockConfig cpuConfig, OnePageListener pageListener);

    boolean isMonitorWorking();

    void pauseMonitor();

    void reStartMonitor();
}
