/*
 * Serializable CPU usage snapshot with per-core data keyed by string. toString prints only
 * cpuTime, appTime and rate, indented with two tabs so they nest under CpuModel's Detail line; the
 * core map is not printed.
 */
package com.quavatro.cyvozo.monitor.model.cpu;

import java.io.Serializable;
import java.util.HashMap;

public class CpuInfo implements Serializable {

    public long cpuTime;
    public long appTime;
    public String  rate;
    public HashMap<String, CpuCore> cpuInfo;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("\t\tCpuTime\t").append(cpuTime).append("\n");
        builder.append("\t\tAppTime\t").append(appTime).append("\n");
        builder.append("\t\tRate\t").append(rate).append("\n");

        return builder.toString();
    }

}
