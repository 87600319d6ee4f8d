package com.quavatro.cyvozo.monitor.model;

/**
 * Shared scheduling settings that subclasses extend with their own targets.
 */
public class MonitorConfig {

    /**
     * Delay before the first run, in seconds.
     */
    public long delay;
    /**
     * Period between runs, in seconds; runs only once when not positive.
     */
    public long period;

}
