/*
 * Implements PowerMonitor, whose one method here, stopMonitor, does nothing.
 */
package com.quavatro.cyvozo.monitor.impl;

import com.quavatro.cyvozo.monitor.api.PowerMonitor;

public class PowerMonitorImpl implements PowerMonitor {


    @Override
    public void stopMonitor() {
    }
}
