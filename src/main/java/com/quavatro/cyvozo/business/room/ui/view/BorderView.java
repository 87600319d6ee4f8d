/*
 * Draws a border frame: a path covering the whole view plus an inner rounded rectangle inset by
 * borderWidth, filled with the paint color. That color stays transparent until setColorBorder
 * supplies one, and onMeasure records the size the path uses.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class BorderView extends View {

    protected int viewHeight;
    protected int viewWidth;
    protected int borderWidth;
    protected int cornerRadius;
    protected Paint paint;

    public BorderView(Context context) {
        super(context);
        initPaint();
    }

    public BorderView(Context context,
                      @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    protected void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(viewWidth, 0);
        path.lineTo(viewWidth, viewHeight);
        path.lineTo(0, viewHeight);
        path.close();
        // The inner rectangle is added counter-clockwise while the outer one runs clockwise, so
        // under the default winding fill the inside cancels out and only the ring is painted. For
        // a 100 by 100 view with a border width of 4, the hole spans 4 to 96.
        RectF rect = new RectF(borderWidth, borderWidth, viewWidth - borderWidth, viewHeight - borderWidth);
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored here so draw can build the path from the measured size.
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
    }

    /**
     * Sets the color, ring thickness and corner radius together, then redraws.
     */
    public void setColorBorder(int color, int boderWidth, int radius){
        paint.setColor(color);
        this.borderWidth = boderWidth;
        this.cornerRadius = radius;
        invalidate();
    }

}
