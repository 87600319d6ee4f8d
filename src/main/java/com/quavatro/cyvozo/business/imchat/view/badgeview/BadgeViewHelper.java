package com.quavatro.cyvozo.business.imchat.view.badgeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.R;

public class BadgeViewHelper {
    private int baseSize = 7;
    private int badgeRadius = 0;
    private int badgeWidth;
    private int badgeHeight;
    private int viewWidth;
    private int viewHeight;

    private int badgeColor = Color.parseColor("#FE6270");
    private int textColor = Color.WHITE;
    private int textSize = 11;
    private int offsetX;
    private int offsetY;
    boolean enabled = true;
    private RectF badgeRect;

    private Paint backgroundPaint;
    private Paint textPaint;

    private View view;
    private int count;
    private Context context;
    private String badgeText = "";

    public BadgeViewHelper(View view, Context mContext, AttributeSet attrs) {
        this.view = view;
        this.context = mContext;

        TypedArray t = mContext.obtainStyledAttributes(attrs, R.styleable.IMChatBadgeViewUtil);
        offsetX = t.getDimensionPixelOffset(0, 0);
        offsetY = t.getDimensionPixelOffset(1, 0);
        count = t.getInteger(2, 0);
        enabled = t.getBoolean(3, true);
        badgeColor = t.getColor(4, badgeColor);

        initPaints();

        t.recycle();
    }

    private void initPaints() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(badgeColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);

        refresh();
    }

    private void refresh() {
        calculateSize();
        view.invalidate();
    }

    public void calculateSize() {
        if (count >= 10) {
            badgeWidth = getLargeSize();
            badgeHeight = getSmallSize();
        } else if (count > 0) {
            badgeWidth = getSmallSize();
            badgeHeight = getSmallSize();
        } else {
            badgeHeight = badgeWidth = getMediumSize();
        }
        badgeRadius = badgeWidth / 2;
        textPaint.setTextSize(badgeHeight * 0.7F);
        badgeRect = new RectF(viewWidth - badgeWidth - offsetY, offsetX, viewWidth - offsetY, badgeHeight + offsetX);
    }

    public void draw(Canvas canvas) {
        if (enabled) {
            if (count == -1) {
                canvas.drawCircle(viewWidth - badgeWidth/2 - offsetY, badgeHeight / 2 + offsetX, badgeRadius, backgroundPaint);
            } else if (count > 0) {
                canvas.drawRoundRect(badgeRect, (int) (badgeWidth * 0.6), (int) (badgeWidth * 0.6), backgroundPaint);
            }
            if (count > 0) {
                badgeText = count + "";
                if(count > 99) {
                    badgeText = context.getResources().getString(R.string.sixin_unread_more);
                }
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                float distance = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
                float baseline = badgeRect.centerY() + distance;

                canvas.drawText(badgeText, badgeRect.centerX(), baseline, textPaint);
            }
        }
    }

    public void measure(int width, int height) {
        measure(width, height, false);
    }

    public void measure(int width, int height, boolean isAloneView) {
        if (isAloneView) {
            calculateSize();
        }
        viewWidth = isAloneView ? badgeWidth : width;
        viewHeight = isAloneView ? badgeHeight : height;
        badgeRect = new RectF(viewWidth - badgeWidth - offsetY, offsetX, viewWidth - offsetY, badgeHeight + offsetX);
    }

    public BadgeViewHelper setCount(int count) {
        this.count = count;
        refresh();
        return this;
    }

    public int dpToPx(float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    public int getSmallSize() {
        if (context.getResources().getDisplayMetrics().densityDpi <= 240) {
            return dpToPx(baseSize) + 2;
        } else {
            return dpToPx(baseSize * 2);
        }
    }

    public int getLargeSize() {
        if (context.getResources().getDisplayMetrics().densityDpi <= 240) {
            return dpToPx(baseSize * 2);
        } else {
            return dpToPx(baseSize * 2 + 4);
        }
    }

    public int getMediumSize() {
        if (context.getResources().getDisplayMetrics().densityDpi <= 240) {
            return dpToPx(baseSize);
        } else {
            return dpToPx(baseSize + 1);
        }
    }
}
