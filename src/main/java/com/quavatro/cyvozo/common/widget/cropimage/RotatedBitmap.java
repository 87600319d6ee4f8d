/*
 * Pairs a Bitmap with a rotation in degrees, and from them works out the width and height of the
 * rotated image and a Matrix that draws it rotated about its centre into those bounds.
 */
package com.quavatro.cyvozo.common.widget.cropimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap 的封装类，加入了需要旋转的角度信息
 */
public class RotatedBitmap {

    private Bitmap bitmap;
    private int rotation;

    public RotatedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        rotation = 0;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Moves the bitmap centre to the origin, rotates, then moves it to the centre of the rotated
     * bounds; e.g. 100x50 at 90 gives offsets (-50,-25) then (25,50).
     */
    public Matrix getRotateMatrix() {
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            // 为了让图像中心为旋转中心，这里进行了偏移
            int cx = bitmap.getWidth() / 2;
            int cy = bitmap.getHeight() / 2;
            matrix.preTranslate(-cx, -cy);
            matrix.postRotate(rotation);
            matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        }
        return matrix;
    }

    public boolean isSideways() {
        return (rotation / 90) % 2 != 0;
    }

    public int getRotatedHeight() {
        return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public int getRotatedWidth() {
        return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
    }
}
