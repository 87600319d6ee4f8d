/*
 * Recolors a bitmap. Pixels whose RGB is exactly (244, 244, 244) become fully opaque and take a
 * HeartColor's R, G and B, and every other pixel is copied unchanged into a new ARGB_8888 bitmap.
 * setBitmap must be called before any other method, since each of them reads the field directly.
 */
package com.cyvozo.gift.util;

import android.graphics.Bitmap;

import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;

public class BitmapRecolor {
    public Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getBitmapWidth() {
        return bitmap.getWidth();
    }

    public int getBitmapHeight() {
        return bitmap.getHeight();
    }


    public int[] getPixels (int[] pixels, int xx, int yy) {
        // Reads the whole bitmap, with a row stride equal to its width, into pixels, which must
        // hold at least width × height ints.
        bitmap.getPixels(pixels, 0, getBitmapWidth(), 0, 0, getBitmapWidth(), getBitmapHeight());
        return pixels;
    }

    public Bitmap createBitmapFromPixels (int[] pixels, int width, int height) {

        return Bitmap.createBitmap(
                pixels,
                width,
                height,
                Bitmap.Config.ARGB_8888);
    }

    public Bitmap applyHeartColor(HeartColor color) {
        if (color == null) {
            return bitmap;
        }
        int[] imageARGB = new int[getBitmapWidth() * getBitmapHeight()];
        int[] newimage = new int[getBitmapWidth() * getBitmapHeight()];
        getPixels(imageARGB, 0, 0);
        for (int i = 0; i < getBitmapHeight(); i++) {
            for (int j = 0; j < getBitmapWidth(); j++) {
                // Only an int of exactly 0 counts as transparent. A pixel with zero alpha but
                // nonzero color bits still goes through the color test.
                if (imageARGB[getBitmapWidth() * i + j] != 0){//非透明取执色
                    // The unsigned shift keeps alpha in 0–255. A signed shift would make any alpha
                    // of 128 or more negative.
                    int alpha = (imageARGB[getBitmapWidth() * i + j] & 0xff000000) >>> 24;
                    int red = (imageARGB[getBitmapWidth() * i + j] & 0x00ff0000) >> 16;
                    int greed = (imageARGB[getBitmapWidth() * i + j] & 0x0000ff00) >> 8;
                    int blue = imageARGB[getBitmapWidth() * i + j] & 0x000000ff;
                    // Example: 0x80F4F4F4 (alpha 128, each channel 244) with HeartColor R=255,
                    // G=0, B=0 becomes 0xFFFF0000. 0x80F4F4F5 is kept as it is, because the match
                    // must be exact.
                    if (red == 244 && greed == 244 && blue == 244){

                        alpha = 255;
                        red = color.R;
                        greed = color.G;
                        blue = color.B;
                    }
                    // HeartColor channels must lie within 0–255, otherwise their bits spill into
                    // the neighbouring channel when the pixel is packed.
                    int pix = alpha << 24 | red << 16 | greed << 8 | blue;
                    newimage[getBitmapWidth() * i + j] = pix;
                }else{ //透明色不作处理
                    newimage[getBitmapWidth() * i + j] = imageARGB[getBitmapWidth() * i + j];
                }
            }
        }
        return createBitmapFromPixels(newimage, getBitmapWidth(), getBitmapHeight());
    }
}
