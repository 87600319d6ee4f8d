/*
 * Reuses the inherited progress, colours and bar heights to draw a circular progress indicator
 * inside a square view. onMeasure picks the square size and derives the radius from it. onDraw
 * shifts the canvas by half the stroke width so strokes on the circle's edge are not clipped. It
 * then draws an optional background ring and an arc from the top that sweeps in proportion to
 * progress. Last, it draws the text label in white at the centre.
 */
package com.quavatro.cyvozo.business.shortvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;

public class RoundProgressBarWidthNumber extends HorizontalProgressBarWithNumber {

    /**
     * 圆环的半径
     */
    private int radius = DensityUtils.dpToPx(ResourceUtils.getAppContext(), 30f);

    /**
     * Holds the larger of the two bar heights, the room kept for strokes that straddle the
     * circle's edge.
     */
    private int strokePadding;

    private Paint.Style paintStyle = Paint.Style.STROKE;

    private String text = "";

    // 进度是否画成扇形
    private boolean useCenter = false;

    // 是否有圆环背景
    private boolean showBackground = false;

    public RoundProgressBarWidthNumber(Context context) {
        this(context, null);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        // reachedBarHeight is set to 2.5 times the unreached height here; in this class it only
        // affects strokePadding, since the arcs are stroked with unReachedBarHeight.
        reachedBarHeight = (int) (unReachedBarHeight * 2.5f);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBarWidthNumber);
        // Index 0 of the styleable array supplies the desired radius, defaulting to 30dp.
        radius = (int) ta.getDimension(0, radius);
        ta.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        strokePadding = Math.max(reachedBarHeight, unReachedBarHeight);
        int expect = radius * 2 + strokePadding + getPaddingLeft() + getPaddingRight();
        // resolveSize returns the desired size unless the spec is exact or caps it lower.
        int width = resolveSize(expect, widthMeasureSpec);
        int height = resolveSize(expect, heightMeasureSpec);

        // 使用转换成圆
        int realWidth = Math.min(width, height);
        // The radius is recomputed from the smaller side, e.g. with a side of 200, padding 10 on
        // each side and strokePadding 10, the radius is 85. The attribute therefore only shapes
        // the requested size.
        radius = (realWidth - getPaddingLeft() - getPaddingRight() - strokePadding) / 2;

        setMeasuredDimension(realWidth, realWidth);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The text is measured at the same 11sp size it is drawn with below.
        paint.setTextSize(DensityUtils.spToPx(getContext(), 11f));
        float textWidth = paint.measureText(text);
        // The average of descent and ascent is negative, so subtracting it below pushes the
        // baseline down and centres the text vertically on the circle.
        float textHeight = (paint.descent() + paint.ascent()) / 2;

        canvas.save();
        canvas.translate(getPaddingLeft() + strokePadding / 2, getPaddingTop() + strokePadding / 2);

        if (showBackground) {
            paint.setColor(unReachedBarColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(unReachedBarHeight);
            canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), -90, 360, false, paint);
        }

        paint.setColor(reachedBarColor);
        paint.setStyle(paintStyle);
        paint.setStrokeWidth(unReachedBarHeight);

        // Example: progress 25 of max 100 sweeps 90 degrees; starting at -90 puts the start at the
        // top of the circle.
        final float sweepAngle = getProgress() * 1.0f / getMax() * 360;
        canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), -90, sweepAngle, useCenter, paint);

        final int size = DensityUtils.spToPx(getContext(), 11f);
        paint.setTextSize(size);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);

        canvas.drawText(text, radius - textWidth / 2, radius - textHeight, paint);

        canvas.restore();
    }

    /**
     * None of these setters invalidates, so changes appear only on the next redraw.
     */
    public void setStyle(Paint.Style paintStyle) {
        this.paintStyle = paintStyle;
    }

    public void setReachedBarColor(int color) {
        this.reachedBarColor = color;
    }

    public void setUnReachedBarColor(int color) {
        this.unReachedBarColor = color;
    }

    public void setText(String text) {
        this.text = text;
    }
}
