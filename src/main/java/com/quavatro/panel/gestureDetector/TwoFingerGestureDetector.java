/*
 * Abstract base for two-finger gesture detection that reads the density-scaled edge slop, in
 * pixels, from ViewConfiguration when it is built and keeps it in edgeSlop.
 */
package com.quavatro.panel.gestureDetector;

import android.content.Context;
import android.view.ViewConfiguration;

public abstract class TwoFingerGestureDetector extends BaseGestureDetector {
    private final float edgeSlop;

    public TwoFingerGestureDetector(Context context) {
        super(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        edgeSlop = config.getScaledEdgeSlop();
    }
}
