package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.business.shortvideo.videoedit.view.timeline.VideoCoverImage;

/**
 * A cover thumbnail of the cover picker's strip; the picker marks the one a tap chose as selected.
 */
public class VideoCoverImageTouch extends VideoCoverImage {

    public boolean selected;

    public VideoCoverImageTouch(Context context) {
        super(context);
    }

    public VideoCoverImageTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
