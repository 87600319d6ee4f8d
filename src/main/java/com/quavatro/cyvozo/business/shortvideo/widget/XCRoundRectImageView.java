/*
 * Clips the ImageView's drawing to a rounded rectangle the size of the view, rebuilding the clip
 * path on each draw. The radius starts at 6 dp, and setRadius replaces it and redraws.
 */
package com.quavatro.cyvozo.business.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image with rounded corners (the cover on the publish dialog). */
public class XCRoundRectImageView extends ImageView {
    /**
     * Kept as fields and reset on each draw, so onDraw creates no new objects.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;

    public XCRoundRectImageView(Context context) {
        this(context, null);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp in pixels: on a screen with density 2 this is 12 px.
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore limit the clip to the image, so anything drawn on the canvas afterwards
        // is not cut to the rounded shape.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
