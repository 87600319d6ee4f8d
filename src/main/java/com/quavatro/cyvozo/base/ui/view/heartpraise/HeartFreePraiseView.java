package com.quavatro.cyvozo.base.ui.view.heartpraise;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A filled heart of the given size; {@link #start()} pops it in from nothing to a little past full
 * size and back to full size.
 */
public class HeartFreePraiseView extends View {

    private static final int HEART_COLOR = Color.parseColor("#FF4D6A");

    private final int heartWidth;

    private final int heartHeight;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path heartPath = new Path();

    public HeartFreePraiseView(Context context, int width, int height) {
        super(context);
        this.heartWidth = width;
        this.heartHeight = height;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(HEART_COLOR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(heartWidth, widthMeasureSpec), resolveSize(heartHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        heartPath.reset();
        // Two lobes at the top meeting in a point at the bottom.
        heartPath.moveTo(w / 2f, h * 0.9f);
        heartPath.cubicTo(w * -0.1f, h * 0.55f, w * 0.1f, h * 0.05f, w / 2f, h * 0.28f);
        heartPath.cubicTo(w * 0.9f, h * 0.05f, w * 1.1f, h * 0.55f, w / 2f, h * 0.9f);
        heartPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(heartPath, paint);
    }

    /**
     * Pops the heart in over 300 ms.
     */
    public void start() {
        setVisibility(VISIBLE);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.2f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.2f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, scaleX, scaleY);
        animator.setDuration(300);
        animator.start();
    }
}
