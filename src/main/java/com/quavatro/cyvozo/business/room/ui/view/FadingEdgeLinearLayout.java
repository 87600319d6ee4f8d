/*
 * LinearLayout that, when fading is turned on, draws its children into an offscreen layer and then
 * paints a vertical gradient rectangle over the top of the padded content using DST_IN. The
 * content goes from transparent at the top edge to fully opaque fadeSize pixels lower. The
 * rectangle and its shader are rebuilt lazily in dispatchDraw, and only when bit 0 of dirtyFlags
 * was set by a size, padding, fade-length or toggle change. The fade length starts at 300dp.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.GlobalContext;

/**
 * LinearLayout that fades its content along the top edge.
 */
public class FadingEdgeLinearLayout extends LinearLayout {

    /**
     * Fade height in pixels, set from 300dp in initFade.
     */
    private int fadeSize;
    private Paint fadePaint;
    private Rect fadeRect;
    /**
     * False until setFadeEdges(true), so by default the layout draws like a plain LinearLayout.
     */
    private boolean fadeEdges;

    /**
     * Bit 0 marks a change to the fade area (height, width or padding). Only bit 0 is read, in
     * dispatchDraw, where it causes the fade rect to be rebuilt.
     */
    private int dirtyFlags;

    private static final int[] clearToOpaqueColors;
    private static final int[] opaqueToClearColors;

    static {
        // 0 is fully transparent and 0xFF << 24 is opaque black. Under DST_IN only the alpha is
        // used.
        clearToOpaqueColors = new int[]{0, 0x00 | 0xFF << 24};
        opaqueToClearColors = new int[]{0x00 | 0xFF << 24, 0};
    }

    public FadingEdgeLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFade();
    }

    private void initFade() {

        fadeSize = DensityUtils.dp2px(GlobalContext.getAppContext(), 300);

        // DST_IN keeps each destination pixel scaled by the source alpha, so the gradient's alpha
        // becomes the content's alpha inside the rectangle.
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fadePaint.setXfermode(porterDuffXfermode);

        fadeRect = new Rect();

    }

    /**
     * The height of the faded top area, in pixels.
     */
    public void setFadeSizes(int fadeLength) {
        // It invalidates whenever any dirty bit is set, including one left over from an earlier
        // padding or size change.
        if (fadeSize != fadeLength) {
            fadeSize = fadeLength;
            dirtyFlags |= 1;
        }

        if (dirtyFlags != 0) {
            invalidate(); // redraw to apply fading effect
        }
    }

    /**
     * If no fading edges enabled, no fading is applied at all
     */
    public void setFadeEdges(boolean fadeEdges) {
        if (this.fadeEdges != fadeEdges) {
            this.fadeEdges = fadeEdges;
            dirtyFlags |= 1;
            invalidate(); // redraw to apply fading effect
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        dirtyFlags |= 1;
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        dirtyFlags |= 1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Any width or height change sets bit 0, so the rectangle is rebuilt for the new size on
        // the next draw.
        if (w != oldw)  // width changed
        {
            dirtyFlags |= (1 << 0);
            dirtyFlags |= (1 << 2);
            dirtyFlags |= (1 << 3);
        }

        if (h != oldh)  // height changed
        {
            dirtyFlags |= (1 << 0);
            dirtyFlags |= (1 << 1);
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        final boolean needFade = fadeEdges;
        // The layer is skipped when the view is gone, has zero size or has fading off.
        if ((getVisibility() == View.GONE) || (width == 0) || (height == 0) || !needFade) {
            super.dispatchDraw(canvas);
            return;
        }

        int layer;

        // The rectangle and shader are rebuilt at most once per change instead of on every frame.
        if ((dirtyFlags & (1 << 0)) == (1 << 0))  // fading height changed
        {
            dirtyFlags &= ~(1 << 0); // clear dirty flag for fading height

            updateFadeRect();
        }

        // The separate layer makes DST_IN act only on this view's children, not on what the parent
        // has already drawn underneath.
        layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.ALL_SAVE_FLAG);

        super.dispatchDraw(canvas);

        // With a fade length of 0 the layer is still made, but no rectangle is drawn, so the
        // content stays unchanged.
        if (fadeEdges && fadeSize > 0) {
            canvas.drawRect(fadeRect, fadePaint);
        }

        // Restoring the count composites the faded layer back onto the canvas.
        canvas.restoreToCount(layer);

    }

    private void updateFadeRect() {

        // The fade is capped to the content height. For example, fadeSize 900px with 600px of
        // content gives a 600px rectangle, so the whole content fades.
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();
        final int size = Math.min(fadeSize, height);

        final int rectLeft = getPaddingLeft();
        final int rectTop = getPaddingTop();
        final int rectRight = getWidth() - getPaddingRight();
        final int rectBottom;
        rectBottom = rectTop + size;

        fadeRect.set(rectLeft, rectTop, rectRight, rectBottom);

        int[] colors;
        colors = clearToOpaqueColors;

        // The gradient runs from transparent at rectTop to opaque at rectBottom. Content below the
        // rectangle is not painted over and keeps full alpha.
        LinearGradient linerGradientShader = new LinearGradient(
                rectLeft, rectTop,
                rectLeft, rectBottom,
                colors, null,
                Shader.TileMode.CLAMP);

        fadePaint.setShader(linerGradientShader);

    }

}
