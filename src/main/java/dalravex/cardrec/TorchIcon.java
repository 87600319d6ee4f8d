/*
 * Draws the flash button as a white ring with a filled lightning bolt inside, centred on the
 * canvas origin for the caller to translate into place.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The flash button of the native scan screen, drawn centred on the canvas origin: a bolt in a
 * ring.
 */
final class TorchIcon {
    private final float width;
    private final float height;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    TorchIcon(float width, float height) {
        this.width = width;
        this.height = height;
        paint.setColor(Color.WHITE);
    }

    void draw(Canvas canvas, Context context) {
        float radius = Math.min(width, height) / 2f;
        // The style is set on each draw because one paint strokes the ring and then fills the
        // bolt, which leaves it in fill mode after each call.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 10f);
        canvas.drawCircle(0, 0, radius * 0.9f, paint);
        Path bolt = new Path();
        bolt.moveTo(radius * 0.15f, -radius * 0.6f);
        bolt.lineTo(-radius * 0.3f, radius * 0.1f);
        bolt.lineTo(0, radius * 0.1f);
        bolt.lineTo(-radius * 0.15f, radius * 0.6f);
        bolt.lineTo(radius * 0.3f, -radius * 0.1f);
        bolt.lineTo(0, -radius * 0.1f);
        // close joins the sixth point back to the first, giving a six-sided outline to fill.
        bolt.close();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(bolt, paint);
    }
}
