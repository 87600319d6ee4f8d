/*
 * Draws circles that grow out from the view's center and fade as they grow. start sets off a
 * self-reposting runnable that records one start time per circle. onDraw turns each start time's
 * age into a fraction of duration, then sizes and fades that circle by it. stop only halts new
 * circles, so those already listed still grow out.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ripple behind the match page's portrait: while running, a new circle starts every speed ms
 * at the initial radius and grows to the max radius over duration ms, fading out as it grows.
 */
public class WaveView extends View {

    private float initialRadius;
    private float maxRadius;
    private long duration = 2000;
    private int speed = 500;
    private Interpolator interpolator = new LinearInterpolator();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Long> circleStarts = new ArrayList<>();
    private long lastCreateTime;
    private boolean running;

    /**
     * Posts itself again after speed ms only while running; stop clears the flag and removes the
     * pending post, which ends the chain.
     */
    private final Runnable createCircle = new Runnable() {
        @Override
        public void run() {
            if (running) {
                newCircle();
                postDelayed(createCircle, speed);
            }
        }
    };

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setInitialRadius(float radius) {
        this.initialRadius = radius;
    }

    public void setMaxRadius(float radius) {
        this.maxRadius = radius;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void start() {
        if (!running) {
            // Running it directly makes the first circle appear at once rather than after speed
            // ms.
            running = true;
            createCircle.run();
        }
    }

    /** Stops new circles at once; those already growing finish their way out. */
    public void stop() {
        running = false;
        removeCallbacks(createCircle);
    }

    private void newCircle() {
        long now = System.currentTimeMillis();
        // A stop and start within speed ms of the last circle adds none, so circles stay at least
        // speed ms apart.
        if (now - lastCreateTime < speed) {
            return;
        }
        circleStarts.add(now);
        lastCreateTime = now;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.currentTimeMillis();
        int alpha = paint.getAlpha();
        Iterator<Long> iterator = circleStarts.iterator();
        while (iterator.hasNext()) {
            // With duration 2000 and a circle 500 ms old, fraction is 0.25; under the linear
            // interpolator alpha is (1 - 0.25) * 255 = 191, and the radius is a quarter of the way
            // from initial to max.
            float fraction = (now - iterator.next()) / (float) duration;
            if (fraction >= 1f) {
                iterator.remove();
                continue;
            }
            float value = interpolator.getInterpolation(fraction);
            paint.setAlpha((int) ((1f - value) * 255));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, initialRadius + (maxRadius - initialRadius) * value, paint);
        }
        paint.setAlpha(alpha);
        // Redraws about every 16 ms while any circle is growing; once the list is empty only
        // newCircle's invalidate starts drawing again.
        if (!circleStarts.isEmpty()) {
            postInvalidateDelayed(16);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
