/*
 * TextView that, on every draw, shrinks its text size in 3-pixel steps from the size it was
 * created with until the measured text bounds fit inside the width minus horizontal padding.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class CustomTextView extends AppCompatTextView {
    private float fitTextSize;
    private float maxTextSize;
    private Paint paint;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size from XML or the theme, read once. Each fit starts again from this value, so
        // shorter text can grow back to it.
        maxTextSize = getTextSize();
    }

    // Attempts to resize the text so that it fits within the TextView
    private void fitTextToWidth(String text, int textViewWidth) {
        if (textViewWidth > 0) {
            paint = new Paint();
            paint.set(getPaint());
            paint.setTextSize(maxTextSize);
            // Only the area inside left and right padding counts toward the fit.
            int availableWidth = textViewWidth - getPaddingLeft()
                    - getPaddingRight();
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            int boundsWidth = bounds.width();
            fitTextSize = maxTextSize;
            // Example: with maxTextSize 48px, text measuring 300px and 200px available, sizes 45,
            // 42 and so on are tried until the bounds fit.
            while (boundsWidth > availableWidth) {
                fitTextSize -= 3;
                paint.setTextSize(fitTextSize);
                paint.getTextBounds(text, 0, text.length(), bounds);
                boundsWidth = bounds.width();
            }
            // The unit is pixels because fitTextSize comes from getTextSize, which is in pixels.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextSize);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        // The fit runs after the text has been drawn, so a new size appears in the following pass,
        // which setTextSize requests when the size changes.
        fitTextToWidth(getText().toString(), getWidth());
    }
}
