/*
 * Plain holder for CPU time, app time and a rate string.
 */
package com.quavatro.cyvozo.monitor.model.cpu;

public class CpuDetail {

    public long cpuTime;
    public long appTime;
    public String  rate;

}
