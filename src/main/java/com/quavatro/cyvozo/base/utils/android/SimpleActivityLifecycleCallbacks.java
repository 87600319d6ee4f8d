package com.quavatro.cyvozo.base.utils.android;

/**
 * See ActivityLifecycleAdapter.
 */
public class SimpleActivityLifecycleCallbacks extends ActivityLifecycleAdapter {
}
