/*
 * Holds one process-wide mutable string in a lazily created singleton; any caller reads or
 * overwrites value directly, without synchronization.
 */
package com.quavatro.cyvozo.business.room.model.manager;

public class SharedStringHolder {
    public String value;

    private SharedStringHolder() {
    }

    public static SharedStringHolder getInstance() {
        return SharedStringHolder.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final SharedStringHolder instance = new SharedStringHolder();

        private InstanceHolder() {
        }
    }
}
