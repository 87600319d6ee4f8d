package com.quavatro.cyvozo.monitor.api;

/**
 * 耗电监控
 */
public interface PowerMonitor extends BaseMonitor {
}
