package com.quavatro.cyvozo.common.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawn at the given height, its width scaled to keep its proportions (an icon as tall
 * as the text line).
 */
public class ScaledBitmapDrawable extends BitmapDrawable {

    public ScaledBitmapDrawable(Resources res, Bitmap bitmap, int height) {
        super(res, bitmap);
        if (bitmap != null && bitmap.getHeight() > 0 && height > 0) {
            int width = Math.round(bitmap.getWidth() * (height / (float) bitmap.getHeight()));
            setBounds(0, 0, width, height);
        } else if (bitmap != null) {
            setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }
}
