/*
 * Draws particles that each run their own animation: a 5-second fade from opaque to clear, a
 * half-second grow from half to full size, and a 5-second move along a random cubic Bezier curve
 * from the bottom toward the top. Each particle's animators write position, alpha and scale into
 * its fields. onDraw paints the current state and removes particles whose animation has ended.
 * While any particle remains, onDraw schedules the next frame itself.
 */
package com.cyvozo.gift.roomheart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

public class ParticleView extends View {

    /**
     * Only touched in onDraw here. Ended particles are removed through the iterator while drawing.
     */
    private final List<Particle> particles;

    public ParticleView(Context context) {
        this(context, null);
    }

    public ParticleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        particles = new LinkedList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final ListIterator<Particle> iterator = particles.listIterator();
        while (iterator.hasNext()) {
            final Particle particle = iterator.next();
            // Removing through the iterator keeps the traversal valid without a
            // ConcurrentModificationException.
            if (particle.isAnimEnd(this)) {
                iterator.remove();
                continue;
            }
            particle.draw(canvas);
        }
        // Redraws stop once the list is empty. After that, nothing here redraws until the view is
        // invalidated again.
        if (!particles.isEmpty()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    // 三阶贝塞尔曲线估值器
    private static class BezierEvaluator implements TypeEvaluator<float[]> {

        /**
         * These defaults are replaced by the arrays passed to the constructor.
         */
        private float[] control1 = new float[2];
        private float[] control2 = new float[2];

        @Override
        public float[] evaluate(float fraction, float[] startValue, float[] endValue) {
            return interpolate(fraction, startValue, endValue);
        }

        BezierEvaluator(float[] control1, float[] control2) {
            this.control1 = control1;
            this.control2 = control2;
        }

        /**
         * Cubic Bezier (1-t)^3 p0 + 3t(1-t)^2 c1 + 3(1-t)t^2 c2 + t^3 p3, computed per coordinate.
         * t=0 gives p0 and t=1 gives p3. At t=0.5 the weights are 0.125, 0.375, 0.375 and 0.125. A
         * new array is returned for every frame.
         */
        public float[] interpolate(float t, float[] p0, float[] p3) {
            float[] p = new float[]{
                    p0[0] * (1 - t) * (1 - t) * (1 - t) + control1[0] * 3 * t * (1 - t) * (1 - t) + control2[0] * 3
                            * (1 - t) * t * t + p3[0] * t * t * t,
                    p0[1] * (1 - t) * (1 - t) * (1 - t) + control1[1] * 3 * t * (1 - t) * (1 - t) + control2[1] * 3
                            * (1 - t) * t * t + p3[1] * t * t * t};

            return p;
        }
    }

    /**
     * ObjectAnimator finds setAlpha and setScale by reflection from the names "alpha" and "scale".
     * These setters must keep their names through code shrinking.
     */
    @Keep
    private static class Particle implements ProguardKeep {

        /**
         * One paint and two rects are shared by every particle. The paint is reset before each
         * draw so one particle's alpha does not leak into the next.
         */
        private static final Paint sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private static final Random random = new Random();
        private final Bitmap icon;

        private int x;
        private int y;
        private int alpha;
        private float scale = 0f;
        private boolean isEnd = false;
        private AnimatorSet animatorSet;
        private static final Rect srcRect = new Rect();
        private static final Rect dstRect = new Rect();

        /**
         * Random -1 or 1, used to put the end point of getBesselAnimator left or right of centre.
         */
        private static int nextSign() {
            return (random.nextBoolean()) ? -1 : 1;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        public int getAlpha() {
            return alpha;
        }

        Particle(View view, Bitmap icon) {
            this.icon = icon;
            // Alpha and the path last 5000 ms, while scale finishes after 500 ms and then holds at
            // 1. The set ends with its longest child, at 5000 ms, which sets isEnd.
            final ObjectAnimator alpha = ObjectAnimator.ofInt(this, "alpha", 255, 0).setDuration(5000);
            final ObjectAnimator scale = ObjectAnimator.ofFloat(this, "scale", 0.5f, 1).setDuration(500);
            final ValueAnimator besselAnimator = getBesselAnimator2(view, icon).setDuration(5000);
            animatorSet = new AnimatorSet();
            // The linear interpolator is applied to all three child animators.
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.playTogether(alpha, scale, besselAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isEnd = true;
                }
            });
            // Started in the constructor, so the path uses the view's size at that moment.
            animatorSet.start();
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public float getScale() {
            return scale;
        }

        /**
         * The whole bitmap is drawn into dstRect anchored at (x, y). Scaling therefore grows the
         * icon right and down from that corner, not around its centre.
         */
        void draw(Canvas canvas) {
            int width = icon.getWidth();
            int height = icon.getHeight();
            int scaledWidth = (int) (width * scale);
            int scaledHeight = (int) (height * scale);

            srcRect.set(0, 0, width, height);
            srcRect.offsetTo(x, y);
            dstRect.set(0, 0, scaledWidth, scaledHeight);
            dstRect.offsetTo(x, y);

            sPaint.reset();
            sPaint.setAlpha(alpha);
            canvas.drawBitmap(icon, null, dstRect, sPaint);
        }

        boolean isAnimEnd(View view) {
            return isEnd;
        }




        /**
         * Example with view 400x600 and icon width 40: left=180, c1x in [0,200), c1y in [0,150),
         * start (180,600). The left branch uses c1=(c1x, 200+c1y), c2=(c1x, 100+c1y) and ends at
         * (90 plus 0..59, c1y). Integer division makes baseHeight/6*2 equal 200 here.
         */
        private ValueAnimator getBesselAnimator2(View rankLayout, Bitmap icon) {
            float[] p0, c1, c2, p3;
            ValueAnimator valueAnimator = null;
            int baseWidth = rankLayout.getWidth();
            int baseHeight = rankLayout.getHeight();
            int w = icon.getWidth();

            int left = (baseWidth - w) / 2;
            // nextInt needs a positive bound, so the view must be at least 2 px wide and 4 px
            // tall, or this throws IllegalArgumentException.
            int c1x = random.nextInt(baseWidth / 2);
            int c1y = random.nextInt(baseHeight / 4);

            p0 = new float[]{left, baseHeight};


            boolean isLeft = random.nextBoolean();

            if (isLeft) {
                c1 = new float[]{c1x, baseHeight / 6 * 2 + c1y};
                c2 = new float[]{c1x, c1y + baseHeight / 6};
                p3 = new float[]{left / 2 + random.nextInt(60), c1y};
            } else {
                // In this branch c1x is subtracted from left, so control x values can be negative
                // and the curve can bow past the left edge.
                c1 = new float[]{left - c1x, baseHeight / 6 * 2 + c1y};
                c2 = new float[]{left - c1x, c1y + baseHeight / 6};
                p3 = new float[]{left / 2 - random.nextInt(60), c1y};
            }
            BezierEvaluator typeEvaluator = new BezierEvaluator(c1, c2);

            valueAnimator = ValueAnimator.ofObject(typeEvaluator, p0, p3);
            // Each frame stores the curve point as the integer x and y that draw reads.
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float[] point = (float[]) animation.getAnimatedValue();
                    setX((int) point[0]);
                    setY((int) point[1]);
                }
            });
            return valueAnimator;
        }

        /**
         * Starts at bottom centre and ends at top y=0, within baseWidth/10 of centre on a random
         * side. nextInt requires baseWidth of at least 10.
         */
        private ValueAnimator getBesselAnimator(int baseWidth, int baseHeight) {
            float[] p0 = new float[]{baseWidth / 2, baseHeight};
            float[] c1 = new float[]{(float) (baseWidth * 0.1) + (float) (Math.random() * baseWidth * 0.8),
                    (float) (baseHeight - Math.random() * baseHeight * 0.5)};
            float[] c2 = new float[]{(float) (Math.random() * baseWidth), (float) (Math.random() * (baseHeight - c1[1]))};
            float[] p3 = new float[]{baseWidth / 2 + random.nextInt(baseWidth / 10) * nextSign(), 0};
            BezierEvaluator typeEvaluator = new BezierEvaluator(c1, c2);
            ValueAnimator valueAnimator = ValueAnimator.ofObject(typeEvaluator, p0, p3);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float[] point = (float[]) animation.getAnimatedValue();
                    setX((int) point[0]);
                    setY((int) point[1]);
                }
            });
            return valueAnimator;
        }

    }
}
