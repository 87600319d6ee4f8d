/*
 * Serializable click record. toString prints the click time and simplePath; fullPath is kept but
 * not printed.
 */
package com.quavatro.cyvozo.monitor.model.behavior;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClickModel implements Serializable {

    public long clickTime;
    public String simplePath;
    public String fullPath;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Time\t").append(toDate(clickTime)).append("\n");
        builder.append("ClickView\t").append(simplePath).append("\n");

        return builder.toString();
    }

    private String toDate(long time) {
        // A new formatter on each call means no SimpleDateFormat instance is shared. The time is
        // rendered in the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = new Date(time);
        return df.format(date);
    }

}
