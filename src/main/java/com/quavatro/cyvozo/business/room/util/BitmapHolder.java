/*
 * A mutable holder for one Bitmap, created empty or with an initial bitmap.
 */
package com.quavatro.cyvozo.business.room.util;

import android.graphics.Bitmap;

public class BitmapHolder {
    public Bitmap bitmap;

    public BitmapHolder() {

    }

    public BitmapHolder(Bitmap defaultBitmap) {
        this.bitmap = defaultBitmap;
    }
}
