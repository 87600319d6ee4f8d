/*
 * Serializable page-visit record. toString prints the name, the start and end times as yyyy-MM-dd
 * HH:mm:ss, and the stay time.
 */
package com.quavatro.cyvozo.monitor.model.behavior;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PageModel implements Serializable {

    public String pageName;
    public long stayTime;
    public long startTime;
    public long endTime;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PageName\t").append(pageName).append("\n");
        builder.append("StartTime\t").append(toDate(startTime)).append("\n");
        builder.append("EndTime\t").append(toDate(endTime)).append("\n");
        // stayTime is divided by 1000.0 and labelled S, so 2500 prints as 2.5 S. It is a stored
        // field and is not worked out from the start and end times.
        builder.append("StayTime\t").append(stayTime / 1000.0).append(" S\n");

        return builder.toString();
    }

    private String toDate(long time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = new Date(time);
        return df.format(date);
    }

}
