/*
 * Draws a stroked ring around a central area of diameter centerSize, using the normal colour when
 * idle and the breath colour while running. Colours and ring width come from the RoundProgressBar
 * styleable attributes, with defaults of #04C7B7, white and 5. setIsRunning and setCenterSize
 * store their value and request a redraw through postInvalidate, which may be called from any
 * thread. The two animation methods scale the whole view on both axes over 200 ms.
 */
package com.quavatro.panel.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.panel.R;

/**
 * 进度圆环
 */
public class RoundProgressBar extends View {

    private Paint paint;
    private int normalColor;
    private int breathColor;
    private float roundWidth;
    private int centerSize;
    private final int fixedWidth = 200;
    private final int fixedHeight = 200;
    private boolean running;


    public RoundProgressBar(Context context) {
        this(context, null);
        initAttributes(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAttributes(context, attrs);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        paint = new Paint();
        normalColor = Color.parseColor("#04C7B7");
        breathColor = Color.WHITE;
        roundWidth = 5;

        if (attrs != null) {
            TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

            normalColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundNormalColor, Color.parseColor("#04C7B7"));
            breathColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundBreathColor, Color.WHITE);
            // getDimension converts the layout's unit to pixels; the default 5 is used as raw
            // pixels.
            roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_round_Width, 5);
            //回收资源
            mTypedArray.recycle();
        }

    }

    public void setIsRunning(boolean isRunning) {
        this.running = isRunning;
        postInvalidate();
    }

    public void setCenterSize(int centerSize){
        this.centerSize = centerSize;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Running halves the stroke, truncated to an int: with roundWidth 5, roundW is (int)2.5 =
        // 2 while running and 5 when idle.
        int roundW = (int) (roundWidth - (running ? roundWidth / 2 : 0));
        float centre = getWidth() * 0.5f;
        // centerSize / 2 and roundW / 2 are integer divisions. With centerSize 100 and roundWidth
        // 5, the idle radius is 50 + 2 = 52, and the running radius is 50 + 1 + 1.25 = 52.25.
        float radius = centerSize / 2 + roundW / 2 + (running ? roundWidth / 4 : 0);

        paint.setColor(running ? breathColor : normalColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundW);
        paint.setAntiAlias(true);

        canvas.drawCircle(centre, centre, radius, paint);
    }

    public synchronized void playShrinkAnimation() {
        //缩放
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.05f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.05f, 1f);
        // Scales from 1.05 down to normal size in 200 ms, starting from the 1.05 scale where
        // playBreathAnimation ends.
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(this,scaleX,scaleY).setDuration(200);
        objectAnimator.start();
    }

    /**
     * 缩放动画
     */
    public  void playBreathAnimation() {
        //缩放
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f,1.35f,1.15f,1.05f);
        // Both axes pass through 1.35 and 1.15 and end at 1.05, so the view stays 5% larger once
        // this animation finishes.
        PropertyValuesHolder scaleY  = PropertyValuesHolder.ofFloat("scaleY", 1.0f,1.35f,1.15f,1.05f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, scaleX, scaleY).setDuration(200);
        objectAnimator.start();
    }

}
