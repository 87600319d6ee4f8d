/*
 * Clips everything it draws, children included, to a rounded rectangle the size of the view. Each
 * constructor runs initLayout to set a 3 dp radius, turn on drawing and allocate the path.
 * onLayout then rebuilds the rectangle from the measured size, and draw applies the clip before
 * super.draw paints anything.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

public class CornerLinkLayout extends FrameLayout {
    /**
     * The 10 is replaced by 3 dp in initLayout, which every constructor calls.
     */
    private float cornerRadius = 10;
    private Path clipPath;
    private RectF bounds;

    public CornerLinkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public CornerLinkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public CornerLinkLayout(Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        cornerRadius = DensityUtils.dp2px(getContext(), 3.0F);
        // A FrameLayout skips draw() by default, so without this the clipping override would not
        // run.
        setWillNotDraw(false);
        clipPath = new Path();
        bounds = new RectF();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Local coordinates from 0,0, so the clip follows the view's own size wherever it sits.
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        updateClipPath();
    }

    @Override
    public void draw(Canvas canvas) {
        // A radius of 0 or less skips clipping and draws square corners.
        if (cornerRadius > 0) {
            try {
                canvas.clipPath(clipPath);
            } catch (Exception e) {
                // If clipping throws, the stack trace is printed and the view still draws, just
                // unclipped.
                ThrowableExtension.printStackTrace(e);
            }
        }
        super.draw(canvas);
    }

    private void updateClipPath() {
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
    }
}
