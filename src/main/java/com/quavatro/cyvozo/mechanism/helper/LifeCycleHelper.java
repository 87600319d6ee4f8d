package com.quavatro.cyvozo.mechanism.helper;

/**
 * Whether LifeCycleComponents run: in the app's main process only.
 */
public final class LifeCycleHelper {
    private LifeCycleHelper() {
    }

    public static boolean isComponentEnabled() {
        return ProcessChecker.isMainProcess();
    }
}
