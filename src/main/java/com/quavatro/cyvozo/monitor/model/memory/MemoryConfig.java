/*
 * Extends the shared monitor settings with a list of Activity names for memory sampling.
 */
package com.quavatro.cyvozo.monitor.model.memory;

import com.quavatro.cyvozo.monitor.model.MonitorConfig;

import java.util.ArrayList;

public class MemoryConfig extends MonitorConfig {
    /**
     * 需要监控内存的Activity列表
     */
    public ArrayList<String> activities;
}
