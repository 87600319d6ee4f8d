/*
 * The colors, optional stops and two end points are held as fields. Each setter stores its value
 * and calls invalidate, so onDraw rebuilds the shader from the current size on the next frame. The
 * defaults run from top-centre to bottom-centre, which makes a vertical gradient.
 */
package com.quavatro.cyvozo.rn.modules.linearGradient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * Fills itself with a linear gradient between two points given as fractions of its size.
 */
public class LinearGradientView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int[] colors = new int[0];

    /**
     * Stops from 0 to 1, one for each color. They are used only when their count matches the
     * number of colors.
     */
    private float[] locations;

    private float startX = 0.5f;

    private float startY = 0f;

    private float endX = 0.5f;

    private float endY = 1f;

    public LinearGradientView(Context context) {
        super(context);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public int[] getColors() {
        return colors;
    }

    public void setLocations(float[] locations) {
        this.locations = locations;
        invalidate();
    }

    public void setStartPosition(float x, float y) {
        startX = x;
        startY = y;
        invalidate();
    }

    public void setEndPosition(float x, float y) {
        endX = x;
        endY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A LinearGradient needs at least two colors. So a single color fills the view flat, and
        // no colors leaves it blank.
        if (colors.length < 2) {
            if (colors.length == 1) {
                canvas.drawColor(colors[0]);
            }
            return;
        }
        float[] positions = locations != null && locations.length == colors.length ? locations : null;
        // The fractions are scaled to pixels on every draw. For example, a 200x100 view with the
        // defaults runs from (100,0) to (100,100). CLAMP repeats the end colors beyond the two
        // points.
        paint.setShader(new LinearGradient(startX * getWidth(), startY * getHeight(), endX * getWidth(),
                endY * getHeight(), colors, positions, Shader.TileMode.CLAMP));
        canvas.drawPaint(paint);
    }
}
