package com.quavatro.cyvozo.common.widget.photodraweeview;

import android.view.View;

/**
 * A tap anywhere on the view, in view pixels.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
