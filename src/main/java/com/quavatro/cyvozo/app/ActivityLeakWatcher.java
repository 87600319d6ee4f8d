/*
 * Gives each watched object a label made of its class name, "@" and its identity hash code, then
 * hands the object and the label to track, whose body is empty; null objects are skipped.
 */
package com.quavatro.cyvozo.app;

import java.lang.ref.ReferenceQueue;
import java.util.HashSet;
import java.util.Set;

public class ActivityLeakWatcher {
    private static final ReferenceQueue<Object> queue = new ReferenceQueue<>();

    public static void watch(Object object) {
        if (object != null) {
            track(object, object.getClass().getName() + "@" + System.identityHashCode(object));
        }
    }

    public static void track(Object obj, String name) {

    }

    private static final Set<String> names = new HashSet<>();
}
