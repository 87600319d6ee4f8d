/*
 * Clips its children and its own drawing to a rounded rectangle the size of the view. The clip
 * path is rebuilt from the measured size on every layout pass. It is then applied in draw before
 * anything is painted, so the corners are cut from the background and from child views alike.
 */
package com.quavatro.cyvozo.business.room.roompk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

public class CornerPkLayout extends RelativeLayout {

    /**
     * Replaced in init by a value converted from 4dp; a value of zero or less turns clipping off
     * in draw.
     */
    private float         cornerRadius = 10.0f;
    private RectF bounds;
    private Path  clipPath;

    public CornerPkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CornerPkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CornerPkLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        cornerRadius = DensityUtils.dp2px(getContext(), 4.0f);
        // ViewGroups skip draw by default and dispatch straight to their children; clearing this
        // flag makes the overridden draw run, so the clip applies.
        setWillNotDraw(false);

        clipPath = new Path();
        bounds = new RectF();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // For a 300 by 200 layout the path becomes the rectangle 0,0 to 300,200 with cornerRadius
        // on every corner.
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        updateRoundRect();
    }

    @Override
    public void draw(Canvas canvas) {
        if (cornerRadius > 0) {
            try {
                // A failed clip is only logged, and drawing then goes on without the rounded clip.
                canvas.clipPath(clipPath);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        super.draw(canvas);
    }

    private void updateRoundRect() {
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
    }

}
