/*
 * A ProgressBar that draws either a ring of ticks or a two-colour arc with a gap, and runs its own
 * countdown from 100 down to 0. The constructor reads sizes, colours and style from attributes.
 * onSizeChanged builds arcRect, which onDraw needs, so drawing depends on layout having run. An
 * optional CenterDrawListener paints into a cached bitmap each frame before the ring is drawn. The
 * ProgressTicker runnable, posted on the view, feeds countdown into setProgress every 150 ms and
 * reports through ContinueSendListener.
 */
package com.cyvozo.gift.shortcutgiftwall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.cyvozo.gift.R;
import com.cyvozo.gift.util.BitmapUtils;

public class CircleProgress extends ProgressBar {
    /**
     * border的宽度
     */
    private final int defaultBorderWidth = dpToPx(15);
    /**
     * border中刻度的宽度
     */
    private final int defaultTickWidth = dpToPx(2);
    /**
     * 内圆半径
     */
    private final int defaultRadius = dpToPx(17);
    /**
     * 无进度颜色
     */
    private final int defaultUnprogressColor = 0xffeaeaea;
    /**
     * 进度颜色
     */
    private final int defaultProgressColor = Color.YELLOW;
    /**
     * 默认角度
     */
    private final int defaultArcDegree = 60;
    /**
     * 刻度密度度
     */
    private final int defaultTickDensity = 4;
    /**
     * Bounds for the tick density clamp applied in the constructor.
     */
    private final int minTickDensity = 2;
    private final int maxTickDensity = 8;
    /**
     * 圆弧的paint
     */
    private Paint arcPaint;
    /**
     * 刻度的paint
     */
    private Paint tickPaint;
    /**
     * 圆弧的区域
     */
    private RectF arcRect;
    /**
     * 内圆半径
     */
    private float radius;
    /**
     * 进度样式,1为刻度，0为彩虹
     */
    private int progressStyle = 1;
    /**
     * 圆弧的颜色
     */
    private int arcBgColor;
    /**
     * 无进度的刻度颜色
     */
    private int unprogressColor;
    /**
     * 进度的刻度颜色
     */
    private int progressColor;
    /**
     * 刻度的宽度
     */
    private int tickWidth;
    /**
     * 刻度密度，每多少度代表一个刻度
     */
    private int tickDensity;
    /**
     * 弧形的border的宽度
     */
    private int borderWidth;
    /**
     * 中间绘制的图标
     */
    private CenterDrawListener centerDrawer;
    /**
     * 圆弧的角度
     */
    private int degree = 60;
    /**
     * 是否需要显示背景圆弧
     */
    private boolean bgShow;
    /**
     * 圆弧开始角
     */
    private final int startAngle = -90;
    /**
     * Set by finishCountdown or when the ticker reaches zero. It starts false, so isCountingDown
     * reports true even before the first start.
     */
    private boolean finished = false;
    /**
     * 缓存canvas
     */
    private Canvas cacheCanvas;
    private Bitmap cacheBitmap;
    /**
     * 倒计时
     */
    private int countdown = 100;
    private ContinueSendListener continueSendListener;
    private ProgressTicker ticker;

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ArcProgress);
        borderWidth = attributes.getDimensionPixelOffset(R.styleable.ArcProgress_borderWidth, defaultBorderWidth);
        unprogressColor = attributes.getColor(R.styleable.ArcProgress_unprogresColor, defaultUnprogressColor);
        progressColor = attributes.getColor(R.styleable.ArcProgress_progressColor, defaultProgressColor);
        tickWidth = attributes.getDimensionPixelOffset(R.styleable.ArcProgress_tickWidth, defaultTickWidth);
        tickDensity = attributes.getInt(R.styleable.ArcProgress_tickDensity, defaultTickDensity);
        radius = attributes.getDimensionPixelOffset(R.styleable.ArcProgress_radius, defaultRadius);
        arcBgColor = attributes.getColor(R.styleable.ArcProgress_arcbgColor, defaultUnprogressColor);
        // Clamps density to 2..8 degrees per tick, so 10 becomes 8 and 1 becomes 2. This also
        // keeps the tick-count division in onDraw away from zero.
        tickDensity = Math.max(Math.min(tickDensity, maxTickDensity), minTickDensity);
        bgShow = attributes.getBoolean(R.styleable.ArcProgress_bgShow, false);
        degree = attributes.getInt(R.styleable.ArcProgress_degree, defaultArcDegree);//默认为60这个角度
        progressStyle = attributes.getInt(R.styleable.ArcProgress_progressStyle, 1);//刻度
        boolean capRount = attributes.getBoolean(R.styleable.ArcProgress_arcCapRound, false);
        attributes.recycle();

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(arcBgColor);
        if (capRount) {
            arcPaint.setStrokeCap(Paint.Cap.ROUND);
        }
        arcPaint.setStrokeWidth(borderWidth);
        arcPaint.setStyle(Paint.Style.STROKE);//画线的格式
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStrokeWidth(tickWidth);

        ticker = new ProgressTicker();
    }

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置中心图
     */
    public void setOnCenterDraw(CenterDrawListener mOnCenter) {
        this.centerDrawer = mOnCenter;
    }

    /**
     * 设置半径
     */
    public void setRadius(float radius) {
        // Non-positive values keep the old radius. The new value is used by the next measure and
        // by arcRect only when onSizeChanged rebuilds it.
        this.radius = radius <= 0 ? this.radius : radius;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * 设置宽高
         */
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Any mode other than EXACTLY is replaced by an exact size of 2*radius + 2*borderWidth.
        // With the defaults that is 2*17 + 2*15 = 64 dp square.
        widthMeasureSpec = widthMode == MeasureSpec.EXACTLY ? widthMeasureSpec
                : MeasureSpec.makeMeasureSpec((int) (radius * 2 + borderWidth * 2), MeasureSpec.EXACTLY);
        heightMeasureSpec = heightMode == MeasureSpec.EXACTLY ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec((int) (radius * 2 + borderWidth * 2), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();

        // Fraction of the ring to fill, for example progress 50 of max 100 gives 0.5.
        float roate = getProgress() * 1.0f / getMax();

        // Ring centre. With radius 50 px and border 30 px, arcRect.right is 70, so x = 35 + 15 =
        // 50, the radius. borderWidth / 2 is integer division, and y equals x because the rect is
        // square.
        float x = arcRect.right / 2 + borderWidth / 2;
        float y = arcRect.right / 2 + borderWidth / 2;
        // 绘制中心图
        if (this.centerDrawer != null) {
            if (cacheCanvas == null) {
                // The cache is sized 2*radius and made once. onDetachedFromWindow drops it, so the
                // next draw builds a new one.
                cacheBitmap = Bitmap.createBitmap((int) radius * 2, (int) radius * 2, Bitmap.Config.ARGB_8888);
                cacheCanvas = new Canvas(cacheBitmap);
            }
            // Cleared every frame so the listener always starts from a fully transparent canvas.
            cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            this.centerDrawer.draw(cacheCanvas, arcRect, x, y, borderWidth, getProgress());
            if (BitmapUtils.isValidBitmap(cacheBitmap)) {
                canvas.drawBitmap(cacheBitmap, 0, 0, null);
            }
        }

        int angle = degree / 2;
        // With degree 60 and density 4 this is 300 / 4 = 75 ticks. At half progress, target is
        // (int) 37.5 = 37 coloured ticks.
        int count = (360 - degree) / tickDensity;// 总共有多少个刻度
        int target = (int) (count * roate);
        /**
         * 绘制刻度
         */
        if (progressStyle == 0) {
            // In arc style the filled sweep starts at degree/2 - 90 (that is -60 for 60 degrees,
            // measured clockwise from three o'clock), and the grey remainder continues from its
            // end, so the gap is centred at the top.
            float targetmDegree = (360 - degree) * roate;
            arcPaint.setColor(progressColor);
            canvas.drawArc(arcRect, angle - 90, targetmDegree, false, arcPaint);//开始角度顺时针
            arcPaint.setColor(unprogressColor);
            canvas.drawArc(arcRect, angle - 90 + targetmDegree, 360 - degree - targetmDegree, false, arcPaint);
        } else {
            // For the default degree the background arc starts at 120 and sweeps 300, which
            // centres its gap at the bottom, the same place as the tick gap.
            if (bgShow)
                canvas.drawArc(arcRect, angle + 90, 360 - degree, false, arcPaint);//这里转了90 是因为默认是从右边开始的
            // Rotating by angle + 180 (210 by default) moves the first tick, drawn at the top, to
            // one edge of the bottom gap. Each loop step then rotates by tickDensity, so 75 ticks
            // of 4 degrees end at the gap's other edge.
            canvas.rotate(angle + 180, x, y);
            for (int i = 0; i < count; i++) {
                if (i < target) {
                    tickPaint.setColor(progressColor);
                } else {
                    tickPaint.setColor(unprogressColor);
                }
                // Each tick is a radial line of length borderWidth, centred on y = borderWidth, so
                // it crosses the border band at the top of the rotated canvas.
                canvas.drawLine(x, borderWidth + (borderWidth / 2), x, borderWidth - (borderWidth / 2), tickPaint);
                canvas.rotate(tickDensity, x, y);
            }
        }
        // Undoes all the tick rotations so nothing drawn later inherits them.
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Built from radius and borderWidth only, not from w and h, so the ring keeps its size
        // even when an EXACTLY spec makes the view larger.
        arcRect = new RectF(
                borderWidth,
                borderWidth,
                radius * 2 - borderWidth,
                radius * 2 - borderWidth
        );
    }

    protected int dpToPx(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }

    /**
     * 当view移除时清空bitmap
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmap and canvas are cleared together, so the null check on cacheCanvas in onDraw
        // recreates both.
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
            cacheCanvas = null;
        }
    }

    /**
     * 中心区域的绘制接口
     */
    public interface CenterDrawListener {
        /**
         * offCanvas is the freshly cleared 2*radius cache. x and y are the ring centre, and
         * progress is the raw ProgressBar value.
         */
        void draw(Canvas offCanvas, RectF rect, float x, float y, float borderWidth, int progress);
    }

    /**
     * 开始倒计时
     */
    public void startCountdown() {
        // Resets to 100 and removes any pending tick before posting, so repeated starts never run
        // two tick chains at once.
        resetCountdown();
        finished = false;
        removeCallbacks(ticker);
        post(ticker);
    }

    /**
     * 结束倒计时
     */
    public void finishCountdown() {
        // Only sets the flag. The next tick, within 150 ms, still calls onContinueTimeout and ends
        // the chain.
        this.finished = true;
    }

    /**
     * 是否正在倒计时
     */
    public boolean isCountingDown() {
        return !this.finished;
    }

    /**
     * 重置倒计时
     */
    public void resetCountdown() {
        this.countdown = 100;
    }

    public void setContinueSendListener(ContinueSendListener continueSendListener) {
        this.continueSendListener = continueSendListener;
    }
    /**
     * Shows the view and restarts the countdown without notifying the listener.
     */
    public void show(){
        setVisibility(VISIBLE);
        startCountdown();
    }
    public void showAndStart(){
        setVisibility(VISIBLE);
        startCountdown();
        if (continueSendListener != null) {
            continueSendListener.onContinueStart();
        }
    }
    /**
     * Restarts the countdown the same way as show, then reports onContinueStop.
     */
    public void showAndFinish(){
        setVisibility(VISIBLE);
        startCountdown();
        if (continueSendListener != null){
            continueSendListener.onContinueStop();
        }
    }
    /**
     * 每150ms递减一次进度，归零或被结束时回调超时
     */
    private class ProgressTicker implements Runnable {
        @Override
        public void run() {
            // Progress shows countdown before it is decremented, so the ticks display 100, 99, ...
            // 0. A full run is 101 ticks with 100 delays of 150 ms, about 15 s.
            setProgress(countdown);
            if (finished) {
                if (continueSendListener != null) {
                    continueSendListener.onContinueTimeout();
                }
                removeCallbacks(ticker);
            } else {
                // This is a post-decrement, so the value tested is the one just displayed. The
                // tick that shows 0 is the one that reports the timeout and sets finished, which
                // leaves countdown at -1 until the next reset.
                if (countdown-- <= 0) {
                    if (continueSendListener != null) {
                        continueSendListener.onContinueTimeout();
                    }
                    finished = true;
                } else {
                    postDelayed(this, 150);
                }
            }
        }
    }


}
