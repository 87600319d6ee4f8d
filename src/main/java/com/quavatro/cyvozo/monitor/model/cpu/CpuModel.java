/*
 * Serializable CPU sample tied to a page and a time. toString builds a multi-line text report from
 * it.
 */
package com.quavatro.cyvozo.monitor.model.cpu;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CpuModel implements Serializable {

    public String page;
    public long recordTime;
    public boolean isBackground;
    public int coreSize;
    public double temperature;
    public CpuInfo cpuInfo;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        SimpleDateFormat sDateFormat    = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date(recordTime));
        // The header reads CpuInfo(page|time|isBackground):, with recordTime formatted as
        // yyyy-MM-dd HH:mm:ss in the default time zone.
        builder.append("CpuInfo(" + page + "|" + date + "|" + isBackground + "):\n");
        builder.append("\tCoreSize\t").append(coreSize).append("核\n");
        builder.append("\tTemperature\t").append(temperature).append("°C\n");

        // The Detail section is added only when cpuInfo is set, so a sample without it ends after
        // the Temperature line.
        if (cpuInfo != null) {
            builder.append("\tDetail:\n").append(cpuInfo.toString());
        }
        return builder.toString();
    }

}
