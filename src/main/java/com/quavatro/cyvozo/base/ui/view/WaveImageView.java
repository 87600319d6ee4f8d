/*
 * Draws two expanding rings behind the image, each growing from a small inner radius out to half
 * the larger side while fading from the wave color to transparent. Two infinitely repeating
 * animators drive the rings through listeners that write the radius and paint color and then
 * invalidate. The second animator starts half a cycle later, so the rings alternate. Animation
 * starts when inflation finishes, stops on detach, and restarts on the next attach if it was
 * running.
 */
package com.quavatro.cyvozo.base.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 波动效果ImageView
 * 加载完布局后自动调用[startAnimation]启动动画
 */
public class WaveImageView extends ImageView {

    private PointF center;
    private float maxRadius, minRadius;
    /**
     * This is the start color of each ring, which blends toward fully transparent as the ring
     * grows.
     */
    private int waveColor = Color.parseColor("#ccffffff");
    private float innerRatio = 0.12f;
    private int secondDelay = 900;
    private int duration = 1800;
    private ValueAnimator firstAnimator, secondAnimator;
    private boolean resumeOnAttach;
    private Paint firstPaint = null, secondPaint = null;
    private float firstRadius;
    private float secondRadius;

    public WaveImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        maxRadius = minRadius = 0;
        initView();
    }

    private void initView() {
        firstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        firstPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        // Each animator's value runs from 0 to 1 over 1800 ms and is used directly as the
        // interpolation fraction.
        firstAnimator = ValueAnimator.ofFloat(1f).setDuration(duration);
        firstAnimator.setInterpolator(new AccelerateInterpolator(0.4f));
        firstAnimator.setRepeatCount(ValueAnimator.INFINITE);
        firstAnimator.addUpdateListener(new FirstWaveListener(this));
        secondAnimator = ValueAnimator.ofFloat(1f).setDuration(duration);
        secondAnimator.setInterpolator(new AccelerateInterpolator(0.4f));
        // The 900 ms delay applies to the start, not to each repeat. With equal durations, the
        // second ring therefore stays half a cycle behind the first.
        secondAnimator.setStartDelay(secondDelay);
        secondAnimator.setRepeatCount(ValueAnimator.INFINITE);
        secondAnimator.addUpdateListener(new SecondWaveListener(this));
    }

    public void startAnimation() {
        firstAnimator.start();
        secondAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // For a 200x100 view, the center is (100,50), maxRadius is 100, and minRadius is 12 with
        // the 0.12 ratio.
        center = new PointF(measuredWidth / 2, measuredHeight / 2);
        maxRadius = Math.max(measuredWidth, measuredHeight) / 2.f;
        minRadius = maxRadius * innerRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rings are drawn before super.onDraw so that the image is painted over them.
        canvas.drawCircle(center.x, center.y, firstRadius, firstPaint);
        canvas.drawCircle(center.x, center.y, secondRadius, secondPaint);
        super.onDraw(canvas);
    }

    public Float interpolateNumber(float percent, Number startValue, Number endValue) {
        float startFloat = startValue.floatValue();
        // Linear blend: percent 0.5 between 12 and 100 gives 56.
        return startFloat + percent * (endValue.floatValue() - startFloat);
    }

    public Object interpolateColor(float percent, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Each ARGB channel is blended separately and then repacked. Blending toward 0 lowers
        // every channel, so an alpha of 204 becomes 102 at percent 0.5.
        return (startA + (int) (percent * (endA - startA))) << 24 |
                (startR + (int) (percent * (endR - startR))) << 16 |
                (startG + (int) (percent * (endG - startG))) << 8 |
                (startB + (int) (percent * (endB - startB)));
    }

    private static class FirstWaveListener implements ValueAnimator.AnimatorUpdateListener {

        /**
         * A weak reference keeps the endlessly repeating animator from holding the view in memory,
         * and updates stop once the view is collected.
         */
        WeakReference<WaveImageView> widgetRef;

        FirstWaveListener(WaveImageView widget) {
            widgetRef = new WeakReference<>(widget);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (widgetRef == null || widgetRef.get() == null) {
                return;
            }

            WaveImageView widget = widgetRef.get();

            widget.firstRadius = widget.interpolateNumber((Float) animation.getAnimatedValue(),
                    widget.minRadius, widget.maxRadius);
            widget.firstPaint.setColor((int) widget.interpolateColor(
                    (Float) animation.getAnimatedValue(), widget.waveColor, 0));
            widget.invalidate();
        }
    }

    private static class SecondWaveListener implements ValueAnimator.AnimatorUpdateListener {

        WeakReference<WaveImageView> widgetRef;

        SecondWaveListener(WaveImageView widget) {
            widgetRef = new WeakReference<>(widget);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (widgetRef == null || widgetRef.get() == null) {
                return;
            }

            WaveImageView widget = widgetRef.get();

            // Same update as the first listener, applied to the second ring's radius and paint.
            widget.secondRadius = widget.interpolateNumber((Float) animation.getAnimatedValue(),
                    widget.minRadius, widget.maxRadius);
            widget.secondPaint
                    .setColor((int) widget.interpolateColor((Float) animation.getAnimatedValue(),
                            widget.waveColor, 0));
            widget.invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        startAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is cleared before restarting, so one detach leads to at most one restart.
        if (resumeOnAttach) {
            resumeOnAttach = false;
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // isStarted also covers an animator still waiting on its start delay, so the second ring
        // alone is enough to resume on the next attach.
        resumeOnAttach = firstAnimator.isStarted() || secondAnimator.isStarted();
        firstAnimator.cancel();
        secondAnimator.cancel();
        super.onDetachedFromWindow();
    }
}
