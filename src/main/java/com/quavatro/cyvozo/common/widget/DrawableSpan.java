package com.quavatro.cyvozo.common.widget;

import android.graphics.drawable.Drawable;

/**
 * A drawable in text, centred on the text line.
 */
public class DrawableSpan extends VerticalImageSpan {

    public DrawableSpan(Drawable drawable) {
        super(drawable);
    }

    /**
     * verticalAlignment as ImageSpan takes it; the image is drawn centred on the line either way.
     */
    public DrawableSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }
}
