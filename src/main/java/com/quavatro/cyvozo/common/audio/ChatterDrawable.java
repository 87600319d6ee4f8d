package com.quavatro.cyvozo.common.audio;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * An icon of a chat line (level, badge, medal): the bitmap at its own size, bounds set so that a
 * text span can lay it out.
 */
public class ChatterDrawable extends BitmapDrawable {

    public ChatterDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        if (bitmap != null) {
            setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }
}
