package com.quavatro.cyvozo.mechanism.highperformwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that fades without an offscreen layer: its children do not overlap, so alpha
 * can be applied to each of them directly.
 */
public class AlphaOptimizeRelativeLayout extends RelativeLayout {
    public AlphaOptimizeRelativeLayout(Context context) {
        super(context);
    }

    public AlphaOptimizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
