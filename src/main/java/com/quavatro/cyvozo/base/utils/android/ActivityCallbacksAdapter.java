package com.quavatro.cyvozo.base.utils.android;

/**
 * See ActivityLifecycleAdapter.
 */
public class ActivityCallbacksAdapter extends ActivityLifecycleAdapter {
}
