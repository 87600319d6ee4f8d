/*
 * Draws one rounded bar under the tab row that slides and stretches between tabs as the pager
 * scrolls. The bar is filled with a two-color gradient that blends between per-page color pairs.
 * onPageScrolled derives the bar rectangle from the PositionData of the current and next tab,
 * builds the gradient and calls invalidate; onDraw then only applies that shader and paints the
 * stored rectangle. Scrolling has no effect until setPositionDataList supplies the tabs. The mode
 * decides whether the bar spans the whole tab, its content, or a fixed width centred in the tab.
 */
package com.quavatro.cyvozo.business.main.topbar.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.business.main.topbar.common.ColorEvaluator;
import com.quavatro.cyvozo.business.main.topbar.common.PositionData;
import com.quavatro.cyvozo.business.main.topbar.base.PagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlonePagerIndicator extends View implements PagerIndicator {
    /**
     * Mode 0 follows the tab's outer edges and mode 1 its content edges, both inset by xOffset.
     * Mode 2 draws a bar of lineWidth centred in the tab. The field's default value of 0 selects
     * matching edges.
     */
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;
    /**
     * Separate interpolators for the left and right edges let one edge lead the other, so the bar
     * stretches mid-swipe. Both default to linear.
     */
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private float yOffset;
    private float xOffset;
    private float roundRadius;
    private float lineHeight;
    private float lineWidth;
    private int mode;
    private Paint paint;
    private List<ColorGradient> colors = new ArrayList<>();
    private List<PositionData> dataList;
    /**
     * Rebuilt on each scroll event when colors are present. Until then it is null, so onDraw
     * paints with the paint's plain color.
     */
    LinearGradient gradient;
    private RectF indicatorRect = new RectF();

    public AlonePagerIndicator(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The defaults are a 3dp height and a 20dp width. The width is only used in MODE_EXACTLY.
        this.lineHeight = DensityUtils.dipToPx(context, 3);
        this.lineWidth = DensityUtils.dipToPx(context, 20);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setShader(gradient);
        // With roundRadius left at 0 the corners are square.
        canvas.drawRoundRect(indicatorRect, roundRadius, roundRadius, paint);
        Log.i("AlonePagerIndicator", "onDraw: " + paint.getShader());
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        // 计算锚点位置
        int currentPosition = Math.min(dataList.size() - 1, position);
        int nextPosition = Math.min(dataList.size() - 1, position + 1);
        PositionData current = dataList.get(currentPosition);
        PositionData next = dataList.get(nextPosition);

        float leftX;
        float nextLeftX;
        float rightX;
        float nextRightX;
        if (mode == MODE_MATCH_EDGE) {
            leftX = current.left + xOffset;
            nextLeftX = next.left + xOffset;
            rightX = current.right - xOffset;
            nextRightX = next.right - xOffset;
        } else if (mode == MODE_WRAP_CONTENT) {
            leftX = current.contentLeft + xOffset;
            nextLeftX = next.contentLeft + xOffset;
            rightX = current.contentRight - xOffset;
            nextRightX = next.contentRight - xOffset;
        } else {
            // For a centred bar, a tab at left 100 with width 80 and lineWidth 20 gives a bar from
            // 130 to 150.
            leftX = current.left + (current.width() - lineWidth) / 2;
            nextLeftX = next.left + (next.width() - lineWidth) / 2;
            rightX = current.left + (current.width() + lineWidth) / 2;
            nextRightX = next.left + (next.width() + lineWidth) / 2;
        }

        // Each edge moves from its current to its next value by the interpolated offset. With
        // linear interpolation, left edges of 130 and 230 at offset 0.5 give 180.
        indicatorRect.left = leftX + (nextLeftX - leftX) * startInterpolator.getInterpolation(positionOffset);
        indicatorRect.right = rightX + (nextRightX - rightX) * endInterpolator.getInterpolation(positionOffset);
        // The bar sits at the bottom of this view, lifted by yOffset. A height of 100, lineHeight
        // 6 and yOffset 0 give top 94 and bottom 100.
        indicatorRect.top = getHeight() - lineHeight - yOffset;
        indicatorRect.bottom = getHeight() - yOffset;
        if (colors != null && colors.size() > 0) {
            // Color pairs repeat by modulo on the raw position, so a few pairs serve any page
            // count. With three pairs, position 4 uses pair 1 and blends toward pair 2.
            ColorGradient colorGradient = colors.get(Math.abs(position) % colors.size());
            ColorGradient nextColorGradient = colors.get(Math.abs(position + 1) % colors.size());
            int currentStartColor = colorGradient.getStartColor();
            int currentEndColor = colorGradient.getEndColor();
            int nextStartColor = nextColorGradient.getStartColor();
            int nextEndColor = nextColorGradient.getEndColor();
            int startColor = ColorEvaluator.evaluate(positionOffset, currentStartColor, nextStartColor);
            int endColor = ColorEvaluator.evaluate(positionOffset, currentEndColor, nextEndColor);
            // The gradient runs from the bar's top-left to its bottom-right corner, and CLAMP
            // holds the end colors beyond it. When there are no colors, the previous gradient is
            // reused.
            gradient = new LinearGradient(indicatorRect.left, indicatorRect.top, indicatorRect.right, indicatorRect.bottom, startColor, endColor, Shader.TileMode.CLAMP);
        }
        // A redraw is requested even without a color list, because the rectangle is recomputed on
        // every call.
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onScrollStateChanged(int state) {

    }

    @Override
    public void setPositionDataList(List<PositionData> dataList) {
        // The list is kept by reference. A null or empty list turns onPageScrolled into a no-op.
        this.dataList = dataList;
    }

    public float getYOffset() {
        return yOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public float getXOffset() {
        return xOffset;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // An unknown mode throws IllegalArgumentException and leaves the current mode unchanged.
        if (mode != MODE_EXACTLY && mode != MODE_MATCH_EDGE && mode != MODE_WRAP_CONTENT) {
            throw new IllegalArgumentException("mode " + mode + " not supported.");
        }
        this.mode = mode;
    }

    public Paint getPaint() {
        return paint;
    }

    public List<ColorGradient> getColors() {
        return colors;
    }

    public void setColors(ColorGradient... colors) {
        // Arrays.asList returns a fixed-size list backed by the argument array, so the list from
        // getColors cannot grow or shrink.
        this.colors = Arrays.asList(colors);
    }

    public void setColors(List<ColorGradient> colors) {
        this.colors = colors;
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
        // A null interpolator falls back to linear, so onPageScrolled always has one to call.
        if (this.startInterpolator == null) {
            this.startInterpolator = new LinearInterpolator();
        }
    }

    public Interpolator getEndInterpolator() {
        return endInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
        if (this.endInterpolator == null) {
            this.endInterpolator = new LinearInterpolator();
        }
    }

    /**
     * Holds one page's color pair: startColor at the bar's top-left end and endColor at its
     * bottom-right end.
     */
    public static class ColorGradient {
        private int startColor;
        private int endColor;

        public ColorGradient(int startColor, int endColor) {
            this.startColor = startColor;
            this.endColor = endColor;
        }

        public int getStartColor() {
            return startColor;
        }

        public int getEndColor() {
            return endColor;
        }
    }
}
