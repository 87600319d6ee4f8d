package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

/**
 * ContextWrapper that hands out a shared {@link OverscrollResources} instance instead of the original resources.
 */
public class ContextWrapperEdgeEffect extends ContextWrapper {

    /**
     * Static, so one instance is shared by every wrapper in the process.
     */
    private static OverscrollResources sharedResources;

    /**
     * Wraps an existing context; the shared resources are built from it on first use or when its configuration changes.
     *
     * @param base The context that serves as original context
     */
    public ContextWrapperEdgeEffect(Context base) {
        super(base);
        final Resources defaultResources = base.getResources();
        // Built from the first wrapped context, and rebuilt when a later context brings a
        // different configuration or display metrics.
        if (sharedResources == null
                || !sharedResources.getConfiguration().equals(defaultResources.getConfiguration())
                || !sharedResources.getDisplayMetrics().equals(defaultResources.getDisplayMetrics())) {
            sharedResources = new OverscrollResources(defaultResources.getAssets(), defaultResources.getDisplayMetrics(), defaultResources.getConfiguration());
        }
    }

    @Override
    public Resources getResources() {
        // Always the shared instance, never base.getResources().
        return sharedResources;
    }
}
