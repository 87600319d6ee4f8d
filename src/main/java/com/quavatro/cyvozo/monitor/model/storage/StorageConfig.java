/*
 * Monitor settings naming the directories to measure and the size unit type to report in.
 */
package com.quavatro.cyvozo.monitor.model.storage;

import com.quavatro.cyvozo.monitor.model.MonitorConfig;

import java.util.ArrayList;

public class StorageConfig extends MonitorConfig {
    public ArrayList<String> targetDirs;
    public int sizeType;
}
