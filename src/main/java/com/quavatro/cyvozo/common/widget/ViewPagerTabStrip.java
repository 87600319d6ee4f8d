/*
 * Draws a sliding underline beneath the child views of a horizontal tab row. updateIndicator
 * stores the current tab index and the swipe fraction and schedules a redraw. onDraw then blends
 * the underline's span from the current tab toward its neighbour and can scale the titles to
 * match. Setters shape the underline: fixed width, padding inset, thickness, bottom margin,
 * gradient, and one special tab whose span is painted over in the background colour.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.common.R;

public class ViewPagerTabStrip extends LinearLayout {

    private final Paint underlinePaint;
    private final Paint backgroundPaint;
    private int underlineThickness;
    private int underlineWidth;
    private int underlineColor;
    private int backgroundColor;
    private int marginBottom;
    /**
     * The value -1 matches no child index, so no special tab is painted over until setSpecialIndex
     * is called.
     */
    private int specialIndex;
    private boolean gradientEnabled;

    private float positionOffset;
    private int currentPosition;
    private int nextPosition;

    private float scale;
    private boolean needScale;
    private int tabType = 0;
    private int drawableWidth = 0;
    private int gradientStartColor;
    private int gradientEndColor;


    public ViewPagerTabStrip(final Context context) {
        this(context, null);
    }

    public ViewPagerTabStrip(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        gradientEnabled = false;
        Resources res = context.getResources();
        underlineThickness = res.getDimensionPixelSize(R.dimen.dimens_dip_2);
        underlineColor = res.getColor(R.color.inke_color_1);
        backgroundColor = res.getColor(R.color.inke_color_29);

        underlinePaint  = new Paint();
        underlinePaint.setColor(underlineColor);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);

        setBackgroundColor(backgroundColor);
        // A ViewGroup skips onDraw by default, so without this the underline would never be
        // painted.
        setWillNotDraw(false);
        marginBottom = 0;
        specialIndex = -1;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        super.setBackgroundColor(backgroundColor);
        this.backgroundColor = backgroundColor;
        backgroundPaint.setColor(this.backgroundColor);
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        underlinePaint.setColor(underlineColor);
    }


    public void setSelectedUnderlineThickness(int thickness) {
        underlineThickness = thickness;
    }


    public void setmMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    /**
     * The pager supplies the page index and a fraction between 0 and 1 of the way to the next
     * page. invalidate makes onDraw read both fields on the next frame.
     */
    void updateIndicator(final int position, final float positionOffset,
                                 final int positionOffsetPixels) {
        currentPosition   = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int childCount = getChildCount();
        View selectedTitle = null;
        View nextTitle = null;

        if (childCount > 0) {
            int selectedLeft;
            int selectedRight;
            selectedTitle = getChildAt(currentPosition);
            int padding = 0;

            // Type 1 insets the underline by the selected title's left padding on both sides, and
            // that same padding is used for the next tab.
            if (tabType == 1){
                padding = selectedTitle.getPaddingLeft();
            }
            int w=0;
            int specialLeft=0;
            int specialRigth=0;
            int specialNextLeft=0;
            int specialNextRight=0;
            if(currentPosition == specialIndex){
                specialLeft=selectedTitle.getLeft();
                specialRigth=selectedTitle.getRight();
            }
            // With a fixed underline width, the span is centred in the tab. For example, a 120 px
            // tab with no padding and a width of 40 gives w = 40, so the line runs from left+40 to
            // right-40.
            if(underlineWidth != 0){
                w=(selectedTitle.getWidth() - padding*2 - underlineWidth)/2;
            }
            selectedLeft = selectedTitle.getLeft() + w;
            selectedRight = selectedTitle.getRight() - w;
            // On the special tab the line narrows further to drawableWidth. For example, a 120 px
            // tab with w = 0 and drawableWidth 60 gives left = 30, which leaves a 60 px line.
            if(currentPosition == specialIndex && drawableWidth != 0){
                int left=(selectedTitle.getWidth() - padding*2 -drawableWidth - w*2)/2;
                selectedLeft += left;
                selectedRight -= left;
            }
            boolean isRtl = isLayoutDirectionRtl();
            // In right-to-left layout the neighbour a swipe moves toward is at the lower index, so
            // index 0 has no next tab.
            final boolean hasNextTab = isRtl ?
                    currentPosition > 0 : currentPosition < (getChildCount() - 1);

            if (positionOffset > 0.0f && hasNextTab) {

                nextPosition = currentPosition + (isRtl ? -1 : 1);
                nextTitle = getChildAt(nextPosition);
                int nextLeft = 0;
                if(nextPosition == specialIndex){
                    specialNextLeft=nextTitle.getLeft();
                    specialNextRight=nextTitle.getRight();
                }
                if(underlineWidth != 0){
                    nextLeft=(nextTitle.getWidth() - padding*2 - underlineWidth)/2;
                }
                int nextNight = nextTitle.getLeft() + nextLeft;
                int nextNight1 = nextTitle.getRight() - nextLeft;
                if(nextPosition == specialIndex && drawableWidth != 0){
                    int left=(nextTitle.getWidth() - padding*2 -drawableWidth - nextLeft*2)/2;
                    nextNight += left;
                    nextNight1 -= left;
                }
                // Each edge is blended linearly by the swipe fraction. For example, at offset 0.25
                // with a left edge of 40 and a next left edge of 160, the result is 0.25*160 +
                // 0.75*40 = 70.
                selectedLeft
                        = (int) (positionOffset * nextNight
                        + (1.0f - positionOffset) * selectedLeft);
                selectedRight = (int) (positionOffset * nextNight1
                        + (1.0f - positionOffset) * selectedRight);


            }

            // The line sits marginBottom above the view's bottom edge and is underlineThickness
            // tall.
            final int height = getHeight() - marginBottom;



            final RectF t = new RectF(selectedLeft+padding,
                    height - underlineThickness, selectedRight-padding, height);

            // The shader is rebuilt on every frame because its bounds follow the moving span.
            if(gradientEnabled){
                underlinePaint.setShader(new LinearGradient(selectedLeft+padding, height - underlineThickness,
                        selectedRight-padding,height, gradientStartColor, gradientEndColor, Shader.TileMode.MIRROR));
            }

            // The corner radius uses integer half-thickness, so a thickness of 5 gives radius 2.
            canvas.drawRoundRect(t, underlineThickness / 2, underlineThickness / 2, underlinePaint);
            if (needScale) {
                // Every other tab rests at scale, so one that a swipe has left behind is reset.
                for (int i = 0; i < childCount; i++) {
                    View title = getChildAt(i);
                    if (title != selectedTitle && title != nextTitle) {
                        title.setScaleX(scale);
                        title.setScaleY(scale);
                    }
                }
                // The selected title goes from 1 to scale as the swipe fraction rises, and the
                // next title goes the other way. For example, with scale 0.8 at offset 0.5, both
                // titles are at 0.9.
                selectedTitle.setScaleX(1.0f + (scale - 1.0f) * positionOffset);
                selectedTitle.setScaleY(1.0f + (scale - 1.0f) * positionOffset);
                if (nextTitle != null) {
                    nextTitle.setScaleX(scale + (1.0f - scale) * positionOffset);
                    nextTitle.setScaleY(scale + (1.0f - scale) * positionOffset);
                }
            }
            // Paints the whole special tab's width in the underline band with the background
            // colour, hiding the line there.
            if(currentPosition == specialIndex){
                canvas.drawRect(specialLeft, height - underlineThickness,
                        specialRigth, height, backgroundPaint);
            }
            if(nextPosition == specialIndex){
                canvas.drawRect(specialNextLeft, height - underlineThickness,
                        specialNextRight, height, backgroundPaint);
            }
        }
    }


    private boolean isLayoutDirectionRtl() {
        return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    public void setSpecialIndex(int specialIndex) {
        this.specialIndex = specialIndex;
    }


    public void setType(int type) {
        tabType = type;
    }

    public void setDrawableWidth(int minimumWidth) {
        drawableWidth = minimumWidth;
    }

    public void setNeedScale(boolean needScale) {
        this.needScale = needScale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setUnderlineWidth(int underlineWidth) {
        this.underlineWidth = underlineWidth;
    }

    /**
     * Turning the gradient off clears the shader at once. Turning it on takes effect only when
     * onDraw next builds the shader from these colours.
     */
    public void setUnderlineGradientColor(boolean underlineGradient, int startLineColor, int endLineColor) {
        this.gradientEnabled = underlineGradient;
        if (!underlineGradient) {
            underlinePaint.setShader(null);
        }
        this.gradientStartColor = startLineColor;
        this.gradientEndColor = endLineColor;
    }
}
