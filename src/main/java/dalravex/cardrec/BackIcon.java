/*
 * Draws the back button as a white stroked ring around a left-pointing arrow, centred on the
 * canvas origin, so the caller translates the canvas to the button's place before calling draw.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The back button of the native scan screen, drawn centred on the canvas origin: an arrow in a
 * ring.
 */
final class BackIcon {
    private final float width;
    private final float height;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    BackIcon(float width, float height) {
        this.width = width;
        this.height = height;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
    }

    void draw(Canvas canvas, Context context) {
        // All sizes follow the smaller side: a 60 by 80 icon gives radius 30, a 3-pixel stroke and
        // a ring of radius 27.
        float radius = Math.min(width, height) / 2f;
        paint.setStrokeWidth(radius / 10f);
        canvas.drawCircle(0, 0, radius * 0.9f, paint);
        Path arrow = new Path();
        arrow.moveTo(radius * 0.4f, 0);
        arrow.lineTo(-radius * 0.4f, 0);
        arrow.moveTo(-radius * 0.1f, -radius * 0.3f);
        arrow.lineTo(-radius * 0.4f, 0);
        arrow.lineTo(-radius * 0.1f, radius * 0.3f);
        canvas.drawPath(arrow, paint);
    }
}
