package com.quavatro.cyvozo.monitor.api;

/**
 * 流量监控
 */
public interface TrafficMonitor extends BaseMonitor {

}
