package com.quavatro.cyvozo.common.widget.photodraweeview;

import android.view.View;

/**
 * A tap on the photo itself; x and y are fractions of the photo's width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
