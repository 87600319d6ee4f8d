/*
 * A TextView that draws itself as a circular timer: a filled inner circle, an outer ring, centered
 * text, and a progress arc over a background ring. start() turns startTime and totalTime into a
 * 0–100 progress and sets up a DelayedTaskRunner. On each run, that runner steps progress by the
 * share of totalTime that 1000 ms makes up and posts message 0 to tickHandler. The handler steps
 * startTime by 1000, shows it as whole seconds, stops at either end, notifies the listener and
 * redraws. setStartTime, setTotalTime and setProgressPosition must come before start(), since
 * start reads them; stop() and detaching from the window end the timer.
 */
package com.quavatro.cyvozo.business.room.roomhavefun.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedRunnable;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedTaskRunner;

/**
 * 类说明：圆形文字进度指示器
 */
public class CircleTextProgressbar extends TextView {

    //外圆环的颜色，宽度
    private int outCircleLineColor = Color.parseColor("#44FFFFFF");
    /**
     * Field initializers run after the TextView constructor returns, so getContext() is already
     * available here.
     */
    private int outCircleLineWidth = dipToPx(getContext(), 3);
    //内圆环的颜色
    private ColorStateList inCircleColor = ColorStateList.valueOf(Color.parseColor("#44000000"));
    //圆视图的摆放
    private int placeholderFlag = 0;

    //圆环的颜色
    private int progressLineColor = Color.parseColor("#00BEE4");
    //圆环的背景颜色
    private int progressLineBgColor = Color.parseColor("#44FFFFFF");
    //圆环的宽度
    private int progressLineWidth = dipToPx(getContext(), 3);
    //字体的颜色
    private int textColor = Color.WHITE;
    //画笔对象
    private Paint paint;
    //进度圆弧的区域
    private RectF rectF = new RectF();
    //总进度
    private double progress = 100;
    //开始时间
    private long startTime = 0;
    //总时间
    private long totalTime;
    //开始角度
    private int startAngle;
    //进度百分比显示监听
    private CountdownProgressListener progressListener;

    //定时器对象
    private DelayedTaskRunner countdownTask;
    //进度类型
    private ProgressType progressType = ProgressType.COUNT_BACK;
    //进度条位置
    private ProgressPosition progressPosition = ProgressPosition.TOP;
    //时间监听
    private Handler tickHandler;

    public CircleTextProgressbar(Context context) {
        this(context, null);
    }

    public static int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 2.75 is 8.25
        // + 0.5 = 8.75, giving 8, and at density 3 it gives 9.
        return (int) (dip * density + 0.5f);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The no-argument Handler built in initPaint binds to the looper of the constructing
        // thread, so tick handling runs there, normally on the UI thread.
        initPaint(context);
    }

    /**
     * @param startTime 总时间
     */
    public void setTotalTime(long startTime) {
        // Time in milliseconds; start() and every timer run divide by it.
        totalTime = startTime;
    }

    public void setProgressLineBgColor(int progressLineBgColor) {
        // Nothing is redrawn here; the color shows on the next draw.
        this.progressLineBgColor = progressLineBgColor;
    }

    public void setProgressPosition(ProgressPosition mProgressPosition) {
        // Read only in start(), so a change made while running takes effect on the next start.
        this.progressPosition = mProgressPosition;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleTextProgressbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context);
    }

    /**
     * 初始化
     */
    private void initPaint(Context context) {
        //每秒刷新文字和进度
        tickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The text color is reapplied on every tick.
                setTextColor(textColor);
                switch (progressType) {
                    case COUNT:
                        // startTime moves by 1000 per tick in the same direction as progress; the
                        // text shows startTime, not progress.
                        startTime += (1 * 1000);
                        break;
                    case COUNT_BACK:
                        startTime -= (1 * 1000);
                        break;
                }
                // The cast truncates toward zero: a startTime of 29000 displays "29s".
                setText((int) (startTime / 1000.0) + "s");
                // This is the only end check. Once progress reaches 0 or 100 it is clamped and the
                // timer stops.
                if (progress <= 0 || progress >= 100) {
                    progress = clampProgress(progress);
                    stop();
                }
                if (progressListener != null) {
                    // When an end is reached, the listener receives the already clamped value of 0
                    // or 100.
                    progressListener.onProgress(listenerWhat, progress);
                }
                postInvalidate();
            }
        };
        //画笔对象
        paint = new Paint();
        //是否抗锯齿
        paint.setAntiAlias(true);
    }

    /**
     * 设置外圆环颜色
     */
    public void setOutCircleLineColor(@ColorInt int outLineColor) {
        this.outCircleLineColor = outLineColor;
        invalidate();
    }

    /**
     * 设置外圆环宽度
     */
    public void setOutCircleLineWidthByDp(@ColorInt int outLineWidth) {
        this.outCircleLineWidth = dipToPx(getContext(), outLineWidth);
        invalidate();
    }

    /**
     * 设置内圆颜色
     */
    public void setInCircleColor(@ColorInt int inCircleColor) {
        this.inCircleColor = ColorStateList.valueOf(inCircleColor);
        invalidate();
    }

    /**
     * 设置进度线的颜色
     */
    public void setProgressLineColor(@ColorInt int progressLineColor) {
        this.progressLineColor = progressLineColor;
        invalidate();
    }

    /**
     * 设置进度线的宽度
     */
    public void setProgressLineWidthByDp(int progressLineWidth) {
        this.progressLineWidth = dipToPx(getContext(), progressLineWidth);
        invalidate();
    }


    public void setProgress(int progress) {
        this.progress = clampProgress(progress);
        invalidate();
    }

    /**
     * Limits progress to the range 0 to 100: 104.5 becomes 100 and -1.6 becomes 0.
     */
    private double clampProgress(double progressParam) {
        double newProgress = progressParam;
        if (progressParam > 100) {
            newProgress = 100;
        } else if (progressParam < 0) {
            newProgress = 0;
        }
        return newProgress;
    }

    /**
     * 获取进度
     */
    public double getProgress() {
        return progress;
    }

    /**
     * 进度条显示方向
     */
    public void setProgressType(ProgressType progressType) {
        // The type sets both the tick direction and the direction the arc is drawn.
        this.progressType = progressType;
        invalidate();
    }

    /**
     * 设置开始时间
     *
     * @param startTime 开始时间
     */
    public void setStartTime(long startTime) {
        // Milliseconds, matching the 1000 step per tick; nothing is redrawn here, and the value is
        // read by start() and the handler.
        this.startTime = startTime;
    }


    /**
     * 进度监听的消息类型
     */
    private int listenerWhat;

    /**
     * The what value is passed back unchanged in every onProgress call, so one listener can tell
     * several bars apart.
     */
    public void setCountdownProgressListener(int what, CountdownProgressListener mCountdownProgressListener) {
        this.listenerWhat = what;
        this.progressListener = mCountdownProgressListener;
    }

    /**
     * 开启进度条的定时
     */
    public void start() {
        // Stopping first means a restart does not leave an earlier runner still posting ticks.
        stop();
        // This is long integer division before the result is stored in the double: startTime 10000
        // with totalTime 30000 gives 1000000 / 30000 = 33.
        progress = 100L * startTime / totalTime;
        // Start angles are in Canvas degrees, measured clockwise from the 3 o'clock position: TOP
        // is -90, BOTTOM is 90, RIGHT is 0 and LEFT is 180.
        switch (progressPosition) {
            case TOP:
                startAngle = -90;
                break;
            case BOTTOM:
                startAngle = 90;
                break;
            case RIGHT:
                startAngle = 0;
                break;
            case LEFT:
                startAngle = 180;
                break;
        }
        countdownTask = new DelayedTaskRunner();
        DelayedRunnable updateTimerRunnable = new DelayedRunnable() {
            @Override
            public void run() {
                switch (progressType) {
                    case COUNT:
                        // Each run steps by 100000 / totalTime percent; with totalTime 60000 that
                        // is about 1.667, so 60 runs cover the full 0–100 range.
                        progress += (1000.0 * 100 / totalTime);
                        break;
                    case COUNT_BACK:
                        progress -= (1000.0 * 100 / totalTime);
                        break;
                }
                // The UI work is left to tickHandler; message what 0 is also the value that stop()
                // removes.
                tickHandler.sendEmptyMessage(0);
            }
        };
        countdownTask.schedule(updateTimerRunnable, 0L, 1000L);
    }

    /**
     * 停止定时器
     */
    public void stop() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        // Removing a queued tick keeps it from changing the text or progress after stop.
        tickHandler.removeMessages(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps the timer from posting to a view that is no longer attached.
        stop();
        super.onDetachedFromWindow();
    }

    /**
     * Reused on every draw, so onDraw allocates no new Rect.
     */
    final Rect drawingRect = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        //画圆弧

        //用短边绘制
        this.getDrawingRect(drawingRect);
        // The shorter side sets the diameter so the circle fits in a non-square view: a 200×120
        // view gives a radius of 60.
        int offset = 0;
        if (drawingRect.height() > drawingRect.width()) {
            offset = drawingRect.width();
        } else {
            offset = drawingRect.height();
        }
        // offset / 2 is integer division, so an odd size drops half a pixel.
        float radius = offset / 2;
        //内圆
        int tempInCircleColor = inCircleColor.getColorForState(getDrawableState(), 0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(tempInCircleColor);
        // The inner fill color is chosen for the current drawable state; its radius is reduced by
        // half the outer line width.
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), radius - outCircleLineWidth / 2, paint);

        //外圆
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outCircleLineWidth);
        paint.setColor(outCircleLineColor);
        // The stroke is centered on radius minus its width: with a width of 8 and a radius of 60,
        // the ring covers 48 to 56.
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), radius - outCircleLineWidth, paint);

        //中心文字
        TextPaint textPaint = getPaint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by half of ascent plus descent centers the glyphs vertically.
        float y = drawingRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        // onDraw never calls super.onDraw, so this call is what draws the text set through
        // setText.
        canvas.drawText(getText().toString(), drawingRect.centerX(), y, textPaint);

        //画进度条(圆弧类似)
        int circleStroke = progressLineWidth + outCircleLineWidth;
        // The arc rectangle is inset by half of the progress and outer widths combined, so the
        // progress stroke sits inside the circle edge.
        rectF.set(drawingRect.centerX() - radius + circleStroke / 2, drawingRect.centerY() - radius + circleStroke / 2, drawingRect.centerX() + radius - circleStroke / 2, drawingRect.centerY() + radius - circleStroke / 2);
        paint.setColor(progressLineBgColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressLineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A full 360-degree background ring is drawn under the progress arc.
        canvas.drawArc(rectF, 0, 360, false, paint);

        paint.setColor(progressLineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressLineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        //按进度类型绘制进度弧
        switch (progressType) {
            case COUNT:
                // The sweep is 360 × progress / 100, truncated: progress 25 gives 90 degrees
                // clockwise from startAngle.
                canvas.drawArc(rectF, startAngle, (int) (360 * progress / 100), false, paint);
                break;
            case COUNT_BACK:
                // A negative sweep draws counterclockwise: progress 25 gives -90 degrees.
                canvas.drawArc(rectF, startAngle, -(int) (360 * progress / 100), false, paint);
                break;
        }
    }

    /**
     * 测量View的布局大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // This sets the superclass's measured size again, unchanged.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    /**
     * 进度类型
     */
    public static enum ProgressType {
        /**
         * COUNT raises progress and startTime each tick and draws the arc clockwise; COUNT_BACK
         * lowers both and draws counterclockwise.
         */
        COUNT, // 正计时
        COUNT_BACK // 倒计时
    }

    /**
     * 进度弧的起始位置
     */
    public static enum ProgressPosition {
        /**
         * Each value is mapped to a start angle in start().
         */
        TOP, RIGHT, BOTTOM, LEFT
    }


    /**
     * 自定义进度监听
     */
    public interface CountdownProgressListener {
        /**
         * @param what         消息类型
         * @param progress 进度0~100
         */
        void onProgress(int what, double progress);
    }
}
