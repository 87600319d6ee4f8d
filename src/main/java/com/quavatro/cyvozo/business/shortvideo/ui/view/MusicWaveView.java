/*
 * Draws a row of thin vertical rounded lines across the view. With the shown spacing they are 1 dp
 * wide and 1.5 dp apart, and the row is built once at the first layout with a nonzero width.
 * updateWave sets the height of the first line at or right of an x position from a level where 100
 * means full view height. Each line is coloured by its x: below disabledLength it is solid grey,
 * below playIndex it is the active colour, otherwise translucent grey.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicWaveView extends View {

    public static final int COLOR_INACTIVE_TRANSLUCENT = Color.parseColor("#33333333");
    public static final int COLOR_INACTIVE = Color.parseColor("#333333");
    public static final int COLOR_ACTIVE = Color.parseColor("#04C7B7");

    private final List<WaveLine> lines = new ArrayList<>();
    private Paint linePaint;
    /**
     * Starts at MIN_VALUE so the first updateWave call is never taken for a repeat.
     */
    private int lastPositionX = Integer.MIN_VALUE;


    private float lineWidth;
    private float lineSpacing;
    private int minLineHeight;
    private int playIndex;
    private int disabledLength;

    public MusicWaveView(Context context) {
        super(context);
        initPaint(context, null);
    }

    public MusicWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs);
    }

    public MusicWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs);
    }


    private void initPaint(Context context, AttributeSet attrs) {
        // Example at density 2: lines are 2 px wide with 1 px gaps, and the minimum height is 10
        // px.
        float pixel1 = DensityUtils.dpToPx(context, 1.0f);
        lineWidth = 1f * pixel1;
        lineSpacing = 0.5f * pixel1;
        minLineHeight = (int) (5f * pixel1);

        linePaint = new Paint();
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        createLines();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerY = getMeasuredHeight() / 2;
        for (WaveLine line : lines) {
            int color = COLOR_INACTIVE_TRANSLUCENT;
            // disabledLength is checked first, so it wins over playIndex where both cover a line.
            // Both are pixel x values.
            if (line.positionX < disabledLength) {
                color = COLOR_INACTIVE;
            } else if (line.positionX < playIndex) {
                color = COLOR_ACTIVE;
            }

            // Avoids resetting the paint when neighbouring lines share a colour.
            if (linePaint.getColor() != color) {
                linePaint.setColor(color);
            }

            // Each line is centred vertically, with integer halving of its height.
            canvas.drawLine(line.positionX, centerY - (line.height / 2), line.positionX, (line.height / 2) + centerY, linePaint);

        }
    }

    /**
     * Does nothing before measurement, when the width is 0, or once lines exist, so a later resize
     * does not rebuild them. Example: width 10 with a 3 px step gives lines at 0, 3, 6, 9 and 12,
     * so the last line can lie past the width.
     */
    public void createLines() {
        int measuredWidth = getMeasuredWidth();
        if (measuredWidth == 0) {
            return;
        }

        if (lines.size() <= 0) {
            // Guards the list against the loop in updateWave.
            synchronized (lines) {
                float posX = -(lineWidth + lineSpacing);
                while (posX < measuredWidth) {
                    posX += lineWidth + lineSpacing;
                    lines.add(new WaveLine((int) posX, minLineHeight));
                }
            }
        }
    }


    /**
     * postInvalidate lets this be called off the UI thread.
     */
    public void setDisableLength(int length) {
        this.disabledLength = length;
        postInvalidate();
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
        postInvalidate();
    }

    private int heightForWave(int wave) {
        // Example with a 40 px high view at density 2: level 50 gives 20 px, and level 5 gives 2
        // px, which is raised to the 10 px minimum.
        return (int) Math.max(minLineHeight, (wave / 100f) * getHeight());
    }

    public void updateWave(int sound, int positionX) {
        // Ignores positions beyond the width and a position equal to the previous call's.
        if (positionX > getWidth() || positionX == lastPositionX) {
            return;
        }

        lastPositionX = positionX;

        synchronized (lines) {
            for (WaveLine line : lines) {
                // Only the first line at or after positionX changes. If no line reaches that far,
                // nothing is redrawn.
                if (line.positionX >= positionX) {
                    line.height = heightForWave(sound);
                    postInvalidate();
                    return;
                }
            }
        }
    }

    /**
     * The height is mutable so updateWave can change a line in place without rebuilding the list.
     */
    static class WaveLine {
        int positionX;
        int height;

        public WaveLine(int positionX, int height) {
            this.positionX = positionX;
            this.height = height;
        }
    }
}
