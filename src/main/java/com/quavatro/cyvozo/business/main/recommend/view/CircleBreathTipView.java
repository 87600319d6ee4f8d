/*
 * Draws a breathing tip: a filled center circle on top of a ring that keeps growing from the
 * center size to the full half-side of the view while fading out. A repeating animator drives the
 * ring radius and alpha from its update listener, which invalidates the view so onDraw repaints
 * with the new values. The center radius changes only through setCenterPercent, which also resets
 * where the ring starts. startBreathing and stopBreathing control the loop, and the side used for
 * drawing comes from onSizeChanged.
 */
package com.quavatro.cyvozo.business.main.recommend.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class CircleBreathTipView extends View {


    // 呼吸动画
    private ValueAnimator animator;

    private Paint centerPaint;
    private Paint ringPaint;

    // view的边长（宽高取小值）
    private int viewSize = 0;

    /**
     * Radius fractions of half the view side. The ring animates between ringMinPercent and
     * ringMaxPercent, and ringPercent holds the value for the current frame.
     */
    private float centerPercent = 0;
    private float ringPercent = 0;
    private float ringMinPercent = 0;
    private float ringMaxPercent = 0;

    public CircleBreathTipView(Context context) {
        this(context, null);
    }

    public CircleBreathTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ringPercent = 0.5F;
        ringMinPercent = 0.50F;

        centerPercent = 0.5F;
        ringMaxPercent = 1F;

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 设置画笔的颜色
        centerPaint.setColor(Color.WHITE);
        ringPaint.setColor(Color.WHITE);

        // The int values are never read. Only the animated fraction drives each frame, and after
        // the decelerate interpolator it still runs from 0 to 1.
        animator = ValueAnimator.ofInt(0);
        animator.setDuration(1200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();

                ringPercent = interpolate(fraction, ringMinPercent, ringMaxPercent);

                // Alpha falls with the same fraction. For example, fraction 0.5 gives a ring
                // radius of 0.5 + (1 - 0.5) * 0.5 = 0.75 of r and an alpha of (int) 127.5 = 127.
                ringPaint.setAlpha((int) (255 * (1 - fraction)));
                CircleBreathTipView.this.invalidate();
            }
        });

    }

    // 改变颜色
    public void setColor(int centerColor, int ringColor) {
        // Colors carry their own alpha, but the ring's alpha is overwritten on the next animation
        // frame.
        centerPaint.setColor(centerColor);
        ringPaint.setColor(ringColor);
    }

    //改变速度
    public void setSpeed(long during){
        // Duration of one breath in milliseconds; larger values slow it down.
        animator.setDuration(during);
    }

    // centerPercent 改变中心园大小
    public void setCenterPercent(float percent) {
        if (percent > 1.00f || percent < 0f) {
            throw new IllegalArgumentException("CircleTipView.setCenterPercent() argument range from 0.0f to 1.0f");
        }
        // The ring restarts from the center size, so it grows outward from the edge of the center
        // circle.
        ringPercent = percent;
        ringMinPercent = percent;
        centerPercent = percent;
        invalidate();
    }

    // 圆变换程度：按fraction在起止值之间线性插值
    public Float interpolate(float fraction,  Number startValue, Number endValue) {
        float a = startValue.floatValue();
        float b = endValue.floatValue();
        return a + (b-a) * fraction;
    }

    // 渲染前 尺寸变化时测量
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Uses the smaller side so both circles fit. A 100 by 60 view gives a side of 60, so r in
        // onDraw is 30.
        viewSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int r = viewSize / 2;
        // 先画大一些的环
        canvas.drawCircle(r, r, r * ringPercent, ringPaint);
        // 后画小中心园
        canvas.drawCircle(r, r, r * centerPercent, centerPaint);
    }

    public void startBreathing() {
        if(animator.isRunning()) {
            stopBreathing();
        }
        // Ending a running loop first makes every call restart from fraction 0.
        animator.start();
    }

    public void stopBreathing() {
        animator.end();
    }

}
