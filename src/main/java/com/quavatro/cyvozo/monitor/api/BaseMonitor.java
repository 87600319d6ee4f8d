package com.quavatro.cyvozo.monitor.api;

/**
 * 接口基类
 */
public interface BaseMonitor {

    /**
     * 停止监控服务
     */
    void stopMonitor();
}
