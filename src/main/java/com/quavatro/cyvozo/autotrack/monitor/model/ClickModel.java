/*
 * Serializable record of one click. toString gives three tab-indented lines (time, page, clicked
 * view) that BehaviorModel appends under its Path section; fullPath is stored but not printed.
 */
package com.quavatro.cyvozo.autotrack.monitor.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClickModel implements Serializable {
    public long clickTime;
    public String fullPath;  //点击过程的View全路径
    public String simplePath; //最后一次点击的子View
    public String pageName; //View 所在页面名称

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\tClickTime:\t").append(toDate(clickTime)).append("\n");
        sb.append("\tpageName:\t").append(pageName).append("\n");
        sb.append("\tClickView:\t").append(simplePath).append("\n");
        return sb.toString();
    }

    /**
     * Formats epoch milliseconds in the device's default time zone, building a new formatter on
     * each call so no formatter is shared.
     */
    private String toDate(long ms) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(ms);
        return df.format(date);
    }
}
