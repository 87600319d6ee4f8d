/*
 * Draws a filled circle in backgroundColor, centered in the drawable's bounds, with either a
 * bitmap icon scaled to fill the circle or the current number as centered white text.
 * onBoundsChange computes the square ovalRect that draw reads, so nothing visible is drawn until
 * bounds are set. The icon takes priority in draw, and setNumber recycles and drops any icon so
 * the text branch is used again. One Paint is shared by the circle, the icon and the text, and
 * draw resets its color before each use.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;

public class CircleBadgeDrawable extends Drawable {

    private Paint paint;
    private RectF ovalRect = new RectF();
    private int number = 20;
    private int textBaseline;
    private int backgroundColor;
    private Bitmap icon;
    private Rect iconSourceRect = new Rect();

    public CircleBadgeDrawable(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(DensityUtils.spToPx(ResourceUtils.getContext(), 18.0f));
        // Example: at a text size of 54 px, 54 / 2 = 27, and 27 * 30 / 23 ≈ 35.2, which is
        // truncated to 35. draw then adds 35 / 2 = 17 (integer division) to centerY, which moves
        // the baseline below the circle's center.
        textBaseline = (int) (paint.getTextSize() / 2 * 30f / 23f);
        paint.setStrokeWidth(DensityUtils.dpToPx(ResourceUtils.getContext(), 3.0f));
    }

    public CircleBadgeDrawable setNumber(int number) {
        if (icon != null) {
            // The bitmap's pixels are freed here, so the field must be nulled. Otherwise draw
            // would pass a recycled bitmap to drawBitmap, which throws.
            icon.recycle();
            icon = null;
        }
        this.number = number;
        invalidateSelf();
        return this;
    }

    public CircleBadgeDrawable setIcon(int resId) {
        // resId must decode to a bitmap. decodeResource returns null otherwise, and getWidth on
        // the next line would then throw.
        icon = BitmapFactory.decodeResource(ResourceUtils.getResources(), resId);
        // The source rect covers the whole bitmap, so drawBitmap scales the entire image into
        // ovalRect.
        iconSourceRect.set(0, 0, icon.getWidth(), icon.getHeight());
        return this;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        paint.setColor(backgroundColor);
        canvas.drawOval(ovalRect, paint);

        paint.setColor(Color.WHITE);
        if (icon != null) {
            canvas.drawBitmap(icon, iconSourceRect, ovalRect, paint);
        } else {
            // Centers the text horizontally. With centerX 50 and a measured width 20, the text
            // starts at x = 40.
            float textWidth = paint.measureText(number + "");
            canvas.drawText(String.valueOf(number), ovalRect.centerX() - textWidth / 2, ovalRect.centerY() + textBaseline / 2, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Uses the shorter side so the oval is a circle. Bounds (0,0,100,60) give size 60, center
        // (50,30) and ovalRect (20,0,80,60). With an odd size such as 61, size / 2 is 30 on each
        // side, so the circle is 60 wide.
        int size = Math.min(bounds.width(), bounds.height());
        int centerX = bounds.centerX(), centerY = bounds.centerY();
        ovalRect.set(centerX - size / 2, centerY - size / 2, centerX + size / 2, centerY + size / 2);
    }
}
