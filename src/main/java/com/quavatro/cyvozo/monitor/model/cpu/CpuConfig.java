/*
 * CPU monitor settings: the inherited delay and period, plus a list of activity names.
 */
package com.quavatro.cyvozo.monitor.model.cpu;

import com.quavatro.cyvozo.monitor.model.MonitorConfig;

import java.util.ArrayList;

public class CpuConfig extends MonitorConfig {

    /**
     * 监控哪些Activity
     */
    public ArrayList<String> activities;

}
