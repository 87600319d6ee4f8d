/*
 * An ImageView that draws three concentric rings behind its image, each growing from minRadius to
 * maxRadius while fading from waveColor to transparent. onMeasure derives the radii and
 * onSizeChanged the centre. Three endlessly repeating ValueAnimators, starting 0, 600 and 1200 ms
 * after startWave, push each ring's radius and paint colour through small listeners that
 * invalidate the view. startWave and stopWave control the animators; detaching cancels them, and
 * the next attach restarts them if any was running.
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

public class WaveThreeImageView extends ImageView {
    private static final String TAG = WaveThreeImageView.class.getSimpleName();

    /**
     * ARGB with alpha 0xcc (204 of 255) on white; each ring fades from this colour to fully
     * transparent.
     */
    private int waveColor = Color.parseColor("#ccffffff");// 波纹的颜色
    private PointF center;// 圆心的坐标
    private float firstRadius;// 第一个波纹的半径
    private float secondRadius;// 第二个波纹的半径
    private float thirdRadius;// 第三个波纹的半径
    private ValueAnimator firstAnimator;//第一个波纹扩散的动画
    private ValueAnimator secondAnimator;// 第二个波纹扩散的动画
    private ValueAnimator thirdAnimator;//第三个波纹扩散的动画
    /**
     * With an 1800 ms cycle, delays of 600 and 1200 space the three rings a third of a cycle
     * apart.
     */
    private int secondDelay = 600;// 第二个波纹延时后才开始扩散
    private int thirdDelay = 1200;//第三个波纹延时后才开始扩散
    private int duration = 1800;// 三个波纹扩散的时长
    private Paint firstPaint = null;// 第一个波纹画笔
    private Paint secondPaint = null;// 第二个波纹画笔
    private Paint thirdPaint = null;//第三个波纹画笔
    private int viewWidth;//当前View的宽高
    private int viewHeight;//当前View的宽高
    /**
     * Fraction of maxRadius at which each ring starts.
     */
    private float radiusRatio = 0.12f;// 圆圈的半径比例
    private float maxRadius = 0;// 波纹的最大半径
    private float minRadius = 0;// 初始的波纹的最小半径
    /**
     * Set on detach when any animator had been started, and read on the next attach.
     */
    private boolean resumeWaveOnAttach = false;// 脱离窗口时波纹是否在扩散

    public WaveThreeImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        initAnimators();
    }

    /**
     * Builds three paints and three endless 0-to-1 animators over duration, which differ only in
     * start delay and in the listener that drives their own ring.
     */
    private void initAnimators() {
        //第一个波纹画笔
        firstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SCREEN blending lightens what lies under the ring instead of covering it.
        firstPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        //第二个波纹画笔
        secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        //第三个波纹画笔
        thirdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thirdPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        // 设置第一个波纹的属性
        firstAnimator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        // A factor of 0.4 makes the fraction follow t to the power 0.8, so a ring grows a little
        // faster at first; at half time the fraction is about 0.57.
        firstAnimator.setInterpolator(new AccelerateInterpolator(0.4f));
        firstAnimator.addUpdateListener(new FirstWaveListener(this));
        // The ring repeats until it is stopped.
        firstAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // 第二个波纹的属性
        secondAnimator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        secondAnimator.setInterpolator(new AccelerateInterpolator(0.4f));
        // The start delay applies only to the first run; repeats follow on without it, so the
        // spacing holds.
        secondAnimator.setStartDelay(secondDelay);
        secondAnimator.addUpdateListener(new SecondWaveListener(this));
        secondAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // 第三个波纹的属性
        thirdAnimator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        thirdAnimator.setInterpolator(new AccelerateInterpolator(0.4f));
        thirdAnimator.setStartDelay(thirdDelay);
        thirdAnimator.addUpdateListener(new ThirdWaveListener(this));
        thirdAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // A zero size leaves both radii at 0, which the listeners take to mean the view is not
        // measured yet.
        if (viewWidth != 0 && viewHeight != 0) {
            // 波纹的最大半径为宽高较大值的一半
            maxRadius = (float) Math.max(viewWidth, viewHeight) / 2;
            // For a 200 by 100 view, maxRadius = 200 / 2 = 100 and minRadius = 100 * 0.12 = 12.
            minRadius = maxRadius * radiusRatio;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 圆心的位置, 取中心
        if (viewWidth != 0 && viewHeight != 0) {
            // Uses the size stored by onMeasure rather than w and h, with integer halves, so a
            // width of 201 gives x = 100.
            center = new PointF(viewWidth / 2, viewHeight / 2);
        }
    }

    /**
     * Draws the three rings around center, then lets the ImageView draw its image over them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制波纹效果
        canvas.drawCircle(center.x, center.y, firstRadius, firstPaint);
        canvas.drawCircle(center.x, center.y, secondRadius, secondPaint);
        canvas.drawCircle(center.x, center.y, thirdRadius, thirdPaint);
        super.onDraw(canvas);
    }

    /**
     * Linear blend: fraction 0.5 between 12 and 100 gives 12 + 88 * 0.5 = 56.
     */
    public float interpolate(float fraction, float startFloat, float endFloat) {
        float differ = endFloat - startFloat;
        return startFloat + differ * fraction;
    }

    /**
     * Blends two ARGB colours channel by channel, truncating each step toward zero.
     */
    public Object evaluateColor(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = (endInt) & 0xff;

        // From 0xccffffff to 0 at fraction 0.5: alpha 204 - 102 = 102 and each colour channel 255
        // - 127 = 128, giving 0x66808080.
        return (startA + (int) (fraction * (endA - startA))) << 24 | (startR + (int) (fraction * (endR - startR))) << 16 | (startG + (int) (fraction * (endG - startG))) << 8 | (startB + (int) (fraction * (endB - startB)));
    }


    /**
     * Starts the three waves, each spreading out again and again; a running wave goes on.
     */
    public void startWave() {
        // isStarted is already true during a start delay, so a repeated call neither restarts nor
        // re-delays a ring.
        if (!firstAnimator.isStarted()) {
            firstAnimator.start();
        }
        if (!secondAnimator.isStarted()) {
            secondAnimator.start();
        }
        if (!thirdAnimator.isStarted()) {
            thirdAnimator.start();
        }
    }

    /**
     * Stops the waves and clears them from the view.
     */
    public void stopWave() {
        // Cleared so that a later attach does not bring the waves back.
        resumeWaveOnAttach = false;
        firstAnimator.cancel();
        secondAnimator.cancel();
        thirdAnimator.cancel();
        // Zero radii remove the rings on the next draw, since the listeners no longer update them.
        firstRadius = 0;
        secondRadius = 0;
        thirdRadius = 0;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only waves that were running at detach; the flag is cleared first so it acts
        // once.
        if (resumeWaveOnAttach) {
            resumeWaveOnAttach = false;
            startWave();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Recorded before cancelling, because after cancel no animator reports itself started.
        resumeWaveOnAttach = firstAnimator.isStarted() || secondAnimator.isStarted() || thirdAnimator.isStarted();
        firstAnimator.cancel();
        secondAnimator.cancel();
        thirdAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    /**
     * Updates the third ring; the second and first listeners below do the same for their rings.
     * The view is held weakly, and an update that finds it gone does nothing.
     */
    private static class ThirdWaveListener implements ValueAnimator.AnimatorUpdateListener {
        WeakReference<WaveThreeImageView> widgetRef;

        public ThirdWaveListener(WaveThreeImageView widget) {
            this.widgetRef = new WeakReference<WaveThreeImageView>(widget);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            if (widgetRef == null || widgetRef.get() == null) {
                return;
            }

            WaveThreeImageView widget = widgetRef.get();

            // This is the interpolated fraction, not the elapsed time.
            float fraction = animation.getAnimatedFraction();
            // 每次animation从0到1更新
            if (widget.minRadius == 0 || widget.maxRadius == 0) {
                // 防止窗口测量不准
                return;
            }
            // Radius and colour share one fraction, so the ring is fully transparent as it reaches
            // maxRadius.
            widget.thirdRadius = widget.interpolate(fraction, widget.minRadius, widget.maxRadius);
            int waveColor = (Integer) widget.evaluateColor(fraction, widget.waveColor, 0);
            widget.thirdPaint.setColor(waveColor);
            widget.invalidate();
        }
    }

    /**
     * Same as ThirdWaveListener, for the second ring.
     */
    private static class SecondWaveListener implements ValueAnimator.AnimatorUpdateListener {
        WeakReference<WaveThreeImageView> widgetRef;

        SecondWaveListener(WaveThreeImageView widget) {
            this.widgetRef = new WeakReference<WaveThreeImageView>(widget);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (widgetRef == null || widgetRef.get() == null) {
                return;
            }
            float fraction = animation.getAnimatedFraction();
            WaveThreeImageView widget = widgetRef.get();

            // 每次animation从0到1更新
            if (widget.minRadius == 0 || widget.maxRadius == 0) {
                // 防止窗口测量不准
                return;
            }
            widget.secondRadius = widget.interpolate(fraction, widget.minRadius, widget.maxRadius);
            int waveColor = (Integer) widget.evaluateColor(fraction, widget.waveColor, 0);
            widget.secondPaint.setColor(waveColor);
            widget.invalidate();
        }
    }

    /**
     * Same as ThirdWaveListener, for the first ring, which starts without delay.
     */
    private static class FirstWaveListener implements ValueAnimator.AnimatorUpdateListener {
        WeakReference<WaveThreeImageView> widgetRef;

        FirstWaveListener(WaveThreeImageView widget) {
            this.widgetRef = new WeakReference<WaveThreeImageView>(widget);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (widgetRef == null || widgetRef.get() == null) {
                return;
            }
            float fraction = animation.getAnimatedFraction();
            WaveThreeImageView widget = widgetRef.get();

            // 每次animation从0到1更新
            if (widget.minRadius == 0 || widget.maxRadius == 0) {
                // 防止窗口测量不准
                return;
            }
            widget.firstRadius = widget.interpolate(fraction, widget.minRadius, widget.maxRadius);
            int waveColor = (Integer) widget.evaluateColor(fraction, widget.waveColor, 0);
            widget.firstPaint.setColor(waveColor);
            widget.invalidate();
        }
    }
}
