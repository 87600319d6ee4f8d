/*
 * Clips everything this RelativeLayout draws, children included, to a rounded rectangle. draw
 * first paints an opaque white rounded rectangle into an offscreen layer as a mask. It then draws
 * the normal content into a nested layer whose paint uses SRC_IN, so when that inner layer is
 * restored only pixels over the mask remain. onLayout keeps the layer bounds equal to the view's
 * current size, so draw depends on a layout pass having run first.
 */
package com.quavatro.cyvozo.business.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CornerRelativeLayout extends RelativeLayout {

    private final RectF bounds = new RectF();

    /**
     * Starts in dp and is converted to pixels once in initPaints, e.g. 15 on a density-3 screen
     * becomes 45px.
     */
    private float corner = 15f;

    private final Paint maskPaint;
    private final Paint contentPaint;

    public CornerRelativeLayout(Context context, AttributeSet iAttrs) {
        super(context, iAttrs);
        this.contentPaint = new Paint();
        this.maskPaint = new Paint();
        initPaints();
    }

    public CornerRelativeLayout(Context context) {
        super(context);
        this.contentPaint = new Paint();
        this.maskPaint = new Paint();
        initPaints();
    }

    private void initPaints() {
        contentPaint.setAntiAlias(true);
        contentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0xFFFFFFFF);
        final float density = getResources().getDisplayMetrics().density;
        corner = corner * density;
    }

    /**
     * Takes pixels directly; unlike the default radius, no density scaling is applied.
     */
    public void setCorner(float corner) {
        this.corner = corner;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        bounds.set(0f, 0f, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, corner, corner, maskPaint);
        // The SRC_IN paint is applied when this layer is restored, keeping content only where the
        // mask layer has alpha.
        canvas.saveLayer(bounds,contentPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        // The inner layer must be restored before the outer one so the content is composited onto
        // the mask, not straight onto the screen.
        canvas.restore();
        canvas.restore();
    }
}
