/*
 * Serializable record of one page visit: class name, start and end in epoch milliseconds, and stay
 * time, which BehaviorMonitorImpl sets to endTime minus startTime on pause.
 */
package com.quavatro.cyvozo.autotrack.monitor.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PageModel implements Serializable {
    public String pageName;
    public long startTime;
    public long endTime;
    public long stayTime;

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CurrentPage:\t").append(pageName).append("\n");
        sb.append("StartTime:\t").append(toDate(startTime)).append("\n");
        sb.append("EndTime:\t").append(toDate(endTime)).append("\n");
        // Prints stay time in seconds, so 2500 ms gives "2.5 S"; before a pause endTime and
        // stayTime are 0, so EndTime prints the epoch itself.
        sb.append("StayTime:\t").append(stayTime / 1000.0).append(" S\n");
        return sb.toString();
    }

    private String toDate(long ms) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(ms);
        return df.format(date);
    }
}
