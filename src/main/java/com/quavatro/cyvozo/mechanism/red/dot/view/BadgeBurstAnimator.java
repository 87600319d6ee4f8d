/*
 * Breaks a badge bitmap into a grid of coloured circles that jitter and shrink to nothing over 500
 * ms. The constructor samples the bitmap into fragments and then recycles it, so the caller must
 * not use that bitmap afterwards. On each animation frame the update listener only invalidates the
 * RedDotView, and the fragments are painted whenever draw(Canvas) is called with the current
 * fraction. When the animation ends or is cancelled, the view is told through
 * onDismissAnimationEnd.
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

public class BadgeBurstAnimator extends ValueAnimator {
    /**
     * Weakly held so that a running animation does not keep the view alive; once it is collected,
     * the next frame cancels the animation.
     */
    private WeakReference<RedDotView> badgeRef;
    private BadgeFragment[][] fragments;

    public BadgeBurstAnimator(Bitmap badgeBitmap, PointF center, RedDotView badge) {
        this.badgeRef = new WeakReference(badge);
        // The fraction runs from 0 to 1, and each fragment uses it as the share of its radius
        // already lost.
        setFloatValues(new float[]{0.0f, 1.0f});
        setDuration(500);
        this.fragments = createFragments(badgeBitmap, center);
        addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                RedDotView badgeView = BadgeBurstAnimator.this.badgeRef.get();
                // Stops the burst as soon as the view is gone or not shown, so no frames are spent
                // on it.
                if (badgeView == null || !badgeView.isShown()) {
                    BadgeBurstAnimator.this.cancel();
                } else {
                    badgeView.invalidate();
                }
            }
        });
        addListener(new AnimatorListenerAdapter() {
            // Animator.cancel also delivers onAnimationEnd, so the view is notified after a cancel
            // too, as long as it is still referenced.
            public void onAnimationEnd(Animator animation) {
                RedDotView badgeView = BadgeBurstAnimator.this.badgeRef.get();
                if (badgeView != null) {
                    badgeView.onDismissAnimationEnd();
                }
            }
        });
    }

    public void draw(Canvas canvas) {
        for (int i = 0; i < this.fragments.length; i++) {
            for (int j = 0; j < this.fragments[i].length; j++) {
                // Every fragment receives the same fraction on a given call.
                this.fragments[i][j].draw(Float.parseFloat(getAnimatedValue().toString()), canvas);
            }
        }
    }

    private BadgeFragment[][] createFragments(Bitmap badgeBitmap, PointF center) {
        // each fragment is a sixth of the bitmap's shorter side
        float partition = ((float) Math.min(badgeBitmap.getWidth(), badgeBitmap.getHeight())) / 6.0f;
        float left = center.x - (((float) badgeBitmap.getWidth()) / 2.0f);
        float top = center.y - (((float) badgeBitmap.getHeight()) / 2.0f);
        // The grid has height/partition rows and width/partition columns, truncated to int; for a
        // 30x18 bitmap, partition is 3, giving 6 rows and 10 columns.
        BadgeFragment[][] fragments = (BadgeFragment[][]) Array.newInstance(BadgeFragment.class, new int[]{(int) (((float) badgeBitmap.getHeight()) / partition), (int) (((float) badgeBitmap.getWidth()) / partition)});
        for (int i = 0; i < fragments.length; i++) {
            for (int j = 0; j < fragments[i].length; j++) {
                BadgeFragment fragment = new BadgeFragment();
                // Each cell takes the colour of its top-left pixel.
                fragment.color = badgeBitmap.getPixel((int) (((float) j) * partition), (int) (((float) i) * partition));
                // Offsetting by left and top centres the grid on the given point.
                fragment.x = (((float) j) * partition) + left;
                fragment.y = (((float) i) * partition) + top;
                fragment.radius = partition;
                // The longer side bounds the random step that draw adds on each call.
                fragment.spread = Math.max(badgeBitmap.getWidth(), badgeBitmap.getHeight());
                fragments[i][j] = fragment;
            }
        }
        badgeBitmap.recycle();
        return fragments;
    }

    private class BadgeFragment {
        int color;
        float radius;
        Random random;
        int spread;
        float x;
        float y;
        /**
         * Each fragment owns its own Paint and Random, so fragments do not share colour state or
         * jitter sequences.
         */
        Paint paint = new Paint();

        BadgeFragment() {
            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.FILL);
            this.random = new Random();
        }

        public void draw(float fraction, Canvas canvas) {
            this.paint.setColor(this.color);
            // Each call adds nextInt(spread)*0.1*(u-0.5), and the steps accumulate; with a spread
            // of 30, one step moves at most about 1.5 px on each axis.
            this.x += (((float) this.random.nextInt(this.spread)) * 0.1f) * (this.random.nextFloat() - 0.5f);
            this.y += (((float) this.random.nextInt(this.spread)) * 0.1f) * (this.random.nextFloat() - 0.5f);
            // The radius starts at the cell size, so neighbouring circles overlap at first, and it
            // falls linearly to 0 at fraction 1.
            canvas.drawCircle(this.x, this.y, this.radius - (this.radius * fraction), this.paint);
        }
    }
}
