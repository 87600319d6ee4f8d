package com.quavatro.cyvozo.mechanism.chatter;

import android.graphics.Bitmap;

/**
 * A picture put before (isPre) or after a room chat message: level, medal, gift icons.
 */
public class ChatterBitmapModel {
    public final boolean isPre;
    public final Bitmap bitmap;

    public ChatterBitmapModel(boolean isPre, Bitmap bitmap) {
        this.isPre = isPre;
        this.bitmap = bitmap;
    }
}
