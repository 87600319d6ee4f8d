/*
 * Breaks a bitmap into a grid of colored circles that drift and shrink over 500 ms, painted by a
 * RedDotView. The constructor samples the bitmap into fragments and recycles it. Each frame, the
 * update listener invalidates the view so its drawing can call draw, which moves and paints every
 * fragment at the animated value from 0 to 1. The view is held weakly. If it is gone or hidden the
 * animator cancels itself, and the end listener then tells the view.
 */
package com.quavatro.cyvozo.mechanism.red.dot.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.Random;

public class RedDotExplodeAnimator extends ValueAnimator {
    /**
     * Weak so that a running animation does not keep the view alive after it leaves the screen.
     */
    private WeakReference<RedDotView> badgeRef;
    private Fragment2[][] fragments;

    public RedDotExplodeAnimator(Bitmap bitmap, PointF center, RedDotView badge) {
        this.badgeRef = new WeakReference(badge);
        setFloatValues(0.0f, 1.0f);
        setDuration(500);
        this.fragments = createFragments(bitmap, center);
        addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                RedDotView badgeView = RedDotExplodeAnimator.this.badgeRef.get();
                if (badgeView == null || !badgeView.isShown()) {
                    // Cancelling still runs onAnimationEnd, so a hidden view that is still
                    // referenced is told the explosion ended.
                    RedDotExplodeAnimator.this.cancel();
                } else {
                    badgeView.invalidate();
                }
            }
        });
        addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                RedDotView badgeView = RedDotExplodeAnimator.this.badgeRef.get();
                if (badgeView != null) {
                    badgeView.onExplodeAnimationEnd();
                }
            }
        });
    }

    public void draw(Canvas canvas) {
        for (int i = 0; i < this.fragments.length; i++) {
            for (int j = 0; j < this.fragments[i].length; j++) {
                this.fragments[i][j].draw(Float.parseFloat(getAnimatedValue().toString()), canvas);
            }
        }
    }

    /**
     * Makes one fragment per fragmentSize cell, colored by the pixel at the cell's top-left corner
     * and placed at that corner, with the bitmap centered on center. For a 60x40 bitmap,
     * fragmentSize is 40/6 ≈ 6.67, which gives 6 rows and 9 columns.
     */
    private Fragment2[][] createFragments(Bitmap bitmap, PointF center) {
        int[] dimensions = new int[2];
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        float fragmentSize = ((float) Math.min(bmpWidth, bmpHeight)) / 6.0f;
        float mOriginX = center.x - (bitmap.getWidth() / 2.0f);
        float mOriginY = center.y - (bitmap.getHeight() / 2.0f);
        dimensions[0] = (int) (((float) bmpHeight) / fragmentSize);
        dimensions[1] = (int) (((float) bmpWidth) / fragmentSize);
        Fragment2[][] fragments = (Fragment2[][]) Array.newInstance(Fragment2.class, dimensions);
        for (int i = 0; i < fragments.length; i++) {
            for (int j = 0; j < fragments[i].length; j++) {
                Fragment2 fragment = new Fragment2();
                fragment.color = bitmap.getPixel((int) (((float) j) * fragmentSize), (int) (((float) i) * fragmentSize));
                fragment.x = (((float) j) * fragmentSize) + mOriginX;
                fragment.y = (((float) i) * fragmentSize) + mOriginY;
                fragment.radius = fragmentSize;
                fragment.jitterRange = Math.max(bmpWidth, bmpHeight);
                fragments[i][j] = fragment;
            }
        }
        // The bitmap is used up here, so the caller must not draw it afterwards.
        bitmap.recycle();
        return fragments;
    }

    private class Fragment2 {
        int color;
        int jitterRange;
        Paint paint = new Paint();
        Random random;
        float radius;
        float x;
        float y;

        Fragment2() {
            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.FILL);
            this.random = new Random();
        }

        public void draw(float value, Canvas canvas) {
            this.paint.setColor(this.color);
            // Each frame adds a random step of up to a twentieth of jitterRange either way, so
            // fragments wander further the longer the animation runs.
            this.x += (((float) this.random.nextInt(this.jitterRange)) * 0.1f) * (this.random.nextFloat() - 0.5f);
            this.y += (((float) this.random.nextInt(this.jitterRange)) * 0.1f) * (this.random.nextFloat() - 0.5f);
            // The radius falls linearly from the full cell size at value 0 to nothing at value 1;
            // halfway through, a 6.67 fragment is drawn at about 3.33.
            canvas.drawCircle(this.x, this.y, this.radius - (this.radius * value), this.paint);
        }
    }
}
