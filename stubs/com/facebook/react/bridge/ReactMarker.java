package com.facebook.react.bridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for React Native's Android library (com.facebook.react): Maven Central serves no version
 * whose API this code fits, and its native JavaScript engine cannot run here. Tells listeners of the steps of starting React.
 */
public class ReactMarker {

    public interface MarkerListener {
        void logMarker(ReactMarkerConstants name, String tag, int instanceKey);
    }

    private static final List<MarkerListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addListener(MarkerListener listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(MarkerListener listener) {
        LISTENERS.remove(listener);
    }

    public static void logMarker(ReactMarkerConstants name, String tag, int instanceKey) {
        for (MarkerListener listener : LISTENERS) {
            listener.logMarker(name, tag, instanceKey);
        }
    }
}
