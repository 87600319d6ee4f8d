/*
 * Draws a flat progress bar: a translucent background, a filled part in proportion to progress out
 * of maxProgress, and optional text centered on top. Each setter stores its value and invalidates,
 * while reset hides the view and marks one clearing draw.
 */
package com.quavatro.cyvozo.business.shortvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.R;

public class ShortVideoProgressBar extends View {
    /**
     * Shows 50 of 100 until setProgress is called.
     */
    private int progress = 50;
    private String text;
    private int maxProgress = 100;
    /**
     * Set only by reset; the next onDraw paints transparent instead of the bar and clears it, and
     * either setter also clears it.
     */
    private boolean textDirty = false;
    private Paint paint = new Paint();

    public ShortVideoProgressBar(Context context) {
        super(context);
    }

    public ShortVideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setProgress(int progress) {
        this.progress = progress;
        this.textDirty = false;
        invalidate();
    }

    public void setText(String s) {
        this.text = s;
        this.textDirty = false;
        invalidate();
    }

    public void reset() {
        this.progress = 0;
        this.text = null;
        this.textDirty = true;
        setVisibility(View.GONE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec, true);
        int height = measureSize(heightMeasureSpec, false);
        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY takes the spec size, otherwise the suggested minimum plus padding. Under AT_MOST the
     * width takes the larger of that and the available size, so it fills the bound, while the
     * height takes the smaller, so it never exceeds it.
     */
    private int measureSize(int dimensionSpec, boolean isWidth) {
        int result = 0;
        int specMode = MeasureSpec.getMode(dimensionSpec);
        int specSize = MeasureSpec.getSize(dimensionSpec);

        int padding = isWidth ?
                getPaddingLeft() + getPaddingRight() :
                getPaddingTop() + getPaddingBottom();
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = isWidth ?
                    getSuggestedMinimumWidth() + padding :
                    getSuggestedMinimumHeight() + padding;
            if (specMode == MeasureSpec.AT_MOST) {
                if (isWidth) {
                    result = Math.max(result, specSize);
                } else {
                    result = Math.min(result, specSize);
                }
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        if (textDirty) {
            // after a reset, clear the bar once
            paint.setColor(getResources().getColor(R.color.inke_color_transparence));
            paint.setStrokeWidth(10);
            canvas.drawRect(0, 0, getRight(), getBottom(), paint);
            textDirty = false;
        } else {

            int width = getWidth();
            int height = getHeight();
            paint.setColor(getResources().getColor(R.color.inke_color_black_tran_60));
            paint.setStrokeWidth(10);
            canvas.drawRect(0, 0, getRight(), getBottom(), paint);

            paint.setColor(getResources().getColor(R.color.inke_color_547));
            // Fill width example: progress 30 of 100 on a 500 px view gives 150 px.
            canvas.drawRect(0, 0, progress / (float) maxProgress * getWidth(), getHeight(), paint);
            paint.setColor(getResources().getColor(R.color.inke_color_white));
            paint.setTextSize(39);
            if (!TextUtils.isEmpty(text)) {
                int textLength = (int) paint.measureText(text);
                // Centered by measured text width; since ascent is negative, subtracting half of
                // descent plus ascent moves the baseline so the glyphs' vertical middle lands on
                // the view's center.
                canvas.drawText(text, width / 2f - textLength / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint);
            }
        }
    }
}
