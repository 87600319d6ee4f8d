/*
 * Holds one memory sample and renders it as a tab-separated, multi-line report. The sample covers
 * the page name, foreground state, time, system RAM figures, the app's PSS breakdown and Dalvik
 * heap figures. Byte-valued fields are shown in MB, while PSS fields are printed unchanged with a
 * KB label.
 */
package com.quavatro.cyvozo.monitor.model.memory;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MemoryModel implements Serializable {

    /**
     * 当前页面
     */
    public String page;

    /**
     * 前后台
     */
    public boolean isBackground;

    /**
     * 采集时间
     */
    public long recordTime;

    /**
     * 系统内存总量
     */
    public long ramTotalMem;

    /**
     * 系统可用内存
     */
    public long ramAvailMem;

    /**
     * 低内存阈值
     */
    public long ramLowMemThreshold;

    /**
     * 低内存标记
     */
    public boolean ramIsLowMemory;

    /**
     * 应用程序PSS总量
     */
    public int appTotalPss;

    /**
     * 应用程序Dalvik内存占用
     */
    public int appDalvikPss;

    /**
     * 应用程序Native内存占用
     */
    public int appNativePss;

    /**
     * 应用程序其他内存占用
     */
    public int appOtherPss;

    /**
     * Dalvik VM可用内存上限
     */
    public long dalvikMaxMem;

    /**
     * Dalvik VM可用内存
     */
    public long dalvikAvailMem;

    /**
     * Dalvik VM已经占有的内存
     */
    public long dalvikAllocatedMem;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // A new formatter is built on each call and uses the default time zone; new Date reads
        // recordTime as epoch milliseconds.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date(recordTime));
        builder.append("MemoryInfo(" + page + "|" + date + "|" + isBackground + "):\n");
        // The two integer divisions by 1024 truncate to whole MB, e.g. 3,000,000,000 bytes gives
        // 2,929,687 and then 2861 MB.
        builder.append("\tRamTotalMem").append("\t").append(ramTotalMem / 1024 / 1024).append("\tMB").append("\n");
        builder.append("\tRamAvailMem").append("\t").append(ramAvailMem / 1024 / 1024).append("\tMB").append("\n");
        builder.append("\tRamLowMemThreshold").append("\t").append(ramLowMemThreshold / 1024 / 1024).append("\tMB").append("\n");
        builder.append("\tRamIsLowMemory").append("\t").append(ramIsLowMemory).append("\n");
        // PSS values are appended as stored, with no scaling, so they must already be in KB for
        // the label to hold.
        builder.append("\tAppTotalPss").append("\t").append(appTotalPss).append("\tKB").append("\n");
        builder.append("\tAppDalvikPss").append("\t").append(appDalvikPss).append("\tKB").append("\n");
        builder.append("\tAppNativePss").append("\t").append(appNativePss).append("\tKB").append("\n");
        builder.append("\tAppOtherPss").append("\t").append(appOtherPss).append("\tKB").append("\n");
        builder.append("\tDalvikMaxMem").append("\t").append(dalvikMaxMem / 1024 / 1024).append("\tMB").append("\n");
        builder.append("\tDalvikAvailMem").append("\t").append(dalvikAvailMem / 1024 / 1024).append("\tMB").append("\n");
        builder.append("\tDalvikAllocatedMem").append("\t").append(dalvikAllocatedMem / 1024 / 1024).append("\tMB").append("\n");

        return builder.toString();
    }
}
