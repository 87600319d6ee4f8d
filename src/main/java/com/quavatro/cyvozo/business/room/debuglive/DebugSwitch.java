/*
 * Holds one process-wide on/off flag behind a lazily created singleton; the flag starts false and
 * changes only through setEnabled.
 */
package com.quavatro.cyvozo.business.room.debuglive;

public class DebugSwitch {
    private static volatile DebugSwitch instance;
    private static final String TAG = "a";

    private boolean enabled = false;

    public static DebugSwitch getInstance() {
        if (instance == null) {
            synchronized (DebugSwitch.class) {
                // The second null check inside the lock stops two racing first callers from each
                // creating an instance.
                if (instance == null) {
                    instance = new DebugSwitch();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
