/*
 * onMeasure walks the children in order and wraps one onto a new line when line width plus spacing
 * plus child exceeds the usable width. It stops at the first child that would open a line past
 * maxLine, then hides that child and every later one. onLayout places only visible children by the
 * same rule. reportedOverflow, shared with setMaxLine and removeAllViews, keeps the listener from
 * hearing one index twice.
 */
package com.quavatro.cyvozo.business.user.search.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when a child does not fit. With a
 * line limit, the children that would start past the last line are not shown, and the listener
 * hears the index of the first of them once.
 */
public class FlowLayout extends ViewGroup {

    /** Told the index of the first child that no longer fits in the allowed lines. */
    public interface OnLineOverflowListener {
        void onOverflow(int sincePosition);
    }

    private int horizontalSpacing;
    private int verticalSpacing;
    private int maxLine = Integer.MAX_VALUE;
    private OnLineOverflowListener overflowListener;
    /**
     * Index last told to the listener; -1 means none yet.
     */
    private int reportedOverflow = -1;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalSpacing(int spacing) {
        this.horizontalSpacing = spacing;
        requestLayout();
    }

    public void setVerticalSpacing(int spacing) {
        this.verticalSpacing = spacing;
        requestLayout();
    }

    public void setMaxLine(int maxLine, OnLineOverflowListener listener) {
        // Zero or a negative count means no line limit.
        this.maxLine = maxLine <= 0 ? Integer.MAX_VALUE : maxLine;
        this.overflowListener = listener;
        this.reportedOverflow = -1;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width bound no child wraps; otherwise the padding comes off the usable width.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int line = 1;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedHeight = 0;
        int widest = 0;
        int overflowAt = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A child wraps only when the line already holds width. Example: usable width 300,
            // spacing 10, widths 100, 100, 100 give 100, then 210, then 320 > 300, so the third
            // child wraps.
            if (lineWidth > 0 && lineWidth + horizontalSpacing + w > maxWidth) {
                line++;
                // The child that would open the extra line is recorded, and that line's height is
                // never counted.
                if (line > maxLine) {
                    overflowAt = i;
                    break;
                }
                usedHeight += lineHeight + verticalSpacing;
                widest = Math.max(widest, lineWidth);
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + w;
                lineHeight = Math.max(lineHeight, h);
            }
        }
        // Closes the last line, which the loop leaves open.
        usedHeight += lineHeight;
        widest = Math.max(widest, lineWidth);

        // EXACTLY keeps the given width. AT_MOST caps the widest line plus padding at the given
        // size. UNSPECIFIED takes the content width.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(widest + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Hidden children stay GONE, so later measure passes skip them like any gone child.
        if (overflowAt >= 0) {
            for (int i = overflowAt; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(GONE);
            }
            // Reports an index only when it differs from the last one told.
            if (overflowListener != null && reportedOverflow != overflowAt) {
                reportedOverflow = overflowAt;
                overflowListener.onOverflow(overflowAt);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x already carries the spacing after the previous child, which matches the measure
            // rule; the first child of a line is never moved down.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    public void removeAllViews() {
        // A new set of children may overflow at the same index, so it must be reported again.
        reportedOverflow = -1;
        super.removeAllViews();
    }
}
