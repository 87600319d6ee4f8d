package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A chat text view that can draw a prebuilt Layout instead of laying its text out again: given a
 * layout in TEXT_MODE_STATICLAYOUT it takes the layout's size and draws it; otherwise it is a plain
 * TextView.
 */
public class StaticLayoutView extends TextView {

    public enum TextMode {
        TEXT_MODE_TEXTVIEW,
        TEXT_MODE_STATICLAYOUT
    }

    private Layout staticLayout;
    private TextMode textMode = TextMode.TEXT_MODE_TEXTVIEW;

    public StaticLayoutView(Context context) {
        super(context);
    }

    public StaticLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLayout(Layout layout, TextMode mode) {
        this.staticLayout = layout;
        this.textMode = mode;
        if (mode == TextMode.TEXT_MODE_STATICLAYOUT && layout != null) {
            // The text stays readable to callers that ask for it.
            super.setText(layout.getText());
        }
        requestLayout();
        invalidate();
    }

    public Layout getStaticLayout() {
        return staticLayout;
    }

    private boolean drawsStaticLayout() {
        return textMode == TextMode.TEXT_MODE_STATICLAYOUT && staticLayout != null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (drawsStaticLayout()) {
            setMeasuredDimension(staticLayout.getWidth() + getPaddingLeft() + getPaddingRight(),
                    staticLayout.getHeight() + getPaddingTop() + getPaddingBottom());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawsStaticLayout()) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            staticLayout.draw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
