/*
 * A TextView that can draw a small rounded badge with a count at the right edge of its content
 * area. setTipsNum turns a number into badge text and sets tipState to 1 (badge) or 2 (none),
 * invalidating either way. onDraw paints the badge only in state 1, rebuilding the paints if they
 * are missing.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.R;

public class NumTipTextView extends TextView {

    private Paint bgPaint;
    private Paint textPaint;
    private String tipText;
    /**
     * Badge height and width in pixels (15dp); half of it is the corner radius.
     */
    private int tipRadius;
    public int tipState = 0;// 1：显示带数字的小红点，其他值：不显示

    public NumTipTextView(Context context) {
        super(context);
        initPaints();
    }

    public NumTipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public NumTipTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tipState == 1) {
            if (bgPaint == null || textPaint == null) {
                initPaints();
            }
            drawTip(canvas);
        }
    }

    private void initPaints() {
        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#F7529E"));
        bgPaint.setAntiAlias(true);
        bgPaint.setDither(true);
        bgPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setFilterBitmap(false);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtils.sp2px(getContext(), 9.0F));
        textPaint.setColor(AppContexts.getApplication().getResources().getColor(R.color.inke_color_12));

        tipRadius = DensityUtils.dp2px(getContext(), 15.0F);
    }

    public void setTipsNum(int tipNum) {
        String unread = "";

        // Example: 0 or less gives empty text and state 2, 7 gives "7" and state 1, and 150 gives
        // the sixin_unread string and state 1.
        if (tipNum <= 0) {
            unread = "";
        } else if (tipNum > 99) {
            unread = AppContexts.getApplication().getString(R.string.sixin_unread);
        } else {
            unread = tipNum + "";
        }

        tipText = unread;

        if (!TextUtils.isEmpty(tipText)) {
            tipState = 1;
            invalidate();
        } else {
            tipState = 2;
            invalidate();
        }

    }

    private void drawTip(Canvas canvas) {
        int padding = getPaddingRight();
        int width = getWidth();
        int height = getHeight();

        // The badge is a tipRadius square starting at the inner edge of the right padding and
        // centred at one third of the height. For example, width 200, paddingRight 60, height 90
        // and tipRadius 45 give left 140, right 185, top 8 and bottom 52, because 45 / 2 is 22 in
        // integer math.
        RectF rectLeft = new RectF(width - padding, height / 3 - tipRadius / 2,
                width - padding + tipRadius, height / 3 + tipRadius / 2);
        canvas.drawRoundRect(rectLeft, tipRadius / 2, tipRadius / 2, bgPaint);

        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Centres the text vertically: with top 8, bottom 52, font top -25 and font bottom 7, the
        // baseline is (60 - 7 + 25) / 2 = 39.
        int baseline = (int) ((rectLeft.bottom + rectLeft.top - fontMetricsInt.bottom
                - fontMetricsInt.top) / 2.0F);

        float centerX = rectLeft.centerX();
        float centerY = baseline;

        // Because textPaint aligns to the centre, centerX is the middle of the drawn text.
        canvas.drawText(tipText, centerX, centerY, textPaint);
    }

}
