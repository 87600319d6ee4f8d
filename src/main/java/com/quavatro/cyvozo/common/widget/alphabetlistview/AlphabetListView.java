/*
 * A list view that pins a section title view over its top rows. The title view comes from setTitle
 * and the adapter must be an AlphabetSectionAdapter. onMeasure sizes the title and onLayout places
 * it and calls updateHeader. updateHeader asks the adapter for the state of the first visible
 * position, then hides the title, pins it at the top, or pushes it up as the last row of a section
 * scrolls away. dispatchDraw draws the title after the rows whenever headerVisible is set.
 */
package com.quavatro.cyvozo.common.widget.alphabetlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AlphabetListView extends ListView {

    /**
     * Pinned title view, not added as a child; this class measures, lays out and draws it by hand.
     */
    private View header;

    /**
     * Set by updateHeader and read by dispatchDraw; cleared when the state is normal or the title
     * is removed.
     */
    private boolean headerVisible;

    /**
     * Cached measured size of the title, reused on every relayout of it.
     */
    private int headerHeight, headerWidth;

    private AlphabetSectionAdapter<Object> adapter;

    public AlphabetListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AlphabetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphabetListView(Context context) {
        super(context);
    }

    /**
     * Drawing the title after super.dispatchDraw puts it on top of the rows beneath it.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            drawChild(canvas, header, getDrawingTime());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (null != header) {
            // The title is measured with the list's own specs, so it can be as wide as the list.
            measureChild(header, widthMeasureSpec, heightMeasureSpec);
            headerWidth = header.getMeasuredWidth();
            headerHeight = header.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (null != header) {
            // Before asking the adapter, the title is reset to the top, then updateHeader may move
            // it.
            header.layout(0, 0, headerWidth, headerHeight);
            updateHeader(getFirstVisiblePosition());
        }
    }

    /**
     * Returns without change when there is no title or adapter. The title is hidden for the normal
     * state, pinned at zero for the first state, and for the last state shifted up so that its
     * bottom meets the bottom of the first visible row.
     */
    public void updateHeader(int firstVisiblePosition) {
        if (null == header || null == adapter || !(adapter instanceof AlphabetSectionAdapter)) {
            return;
        }

        switch (adapter.getPositionState(firstVisiblePosition)) {
            case AlphabetSectionAdapter.POSITION_STATE_NORMAL:
                headerVisible = false;
                break;
            case AlphabetSectionAdapter.POSITION_STATE_FIRST:
                if (header.getTop() != 0) {
                    header.layout(0, 0, headerWidth, headerHeight);
                }
                adapter.bindHeader(header, firstVisiblePosition);
                headerVisible = true;
                break;
            case AlphabetSectionAdapter.POSITION_STATE_LAST:
                View firstView = getChildAt(0);
                // With no child views yet, nothing is bound and headerVisible keeps its previous
                // value.
                if (null != firstView) {
                    int bottomOfFirstView = firstView.getBottom();
                    int currentHeaderHeight = header.getHeight();
                    int top;
                    // Example: first row bottom 30, title height 50, so top is 30 - 50 = -20 and
                    // the title spans -20 to 30, sliding out with the row. With a bottom of 60 the
                    // top stays 0.
                    if (bottomOfFirstView < currentHeaderHeight) {
                        top = bottomOfFirstView
                                - currentHeaderHeight;
                    } else {
                        top = 0;
                    }

                    adapter.bindHeader(header, firstVisiblePosition);
                    // Layout is redone only when the offset changed, so scrolls that leave the top
                    // unchanged skip a relayout.
                    if (header.getTop() != top) {
                        header.layout(0, top, headerWidth, headerHeight + top);
                    }
                    headerVisible = true;
                }
                break;
        }
    }

    /**
     * Passing null removes the title and hides it. A non-null title turns off fading edges so they
     * do not fade the pinned view. requestLayout makes onMeasure and onLayout run so the title
     * gets a size and a position.
     */
    public void setTitle(View view) {
        header = view;
        if (null != header) {
            setFadingEdgeLength(0);
        } else {
            headerVisible = false;
        }
        requestLayout();
    }

    /**
     * Only an AlphabetSectionAdapter is stored and passed on. Any other adapter, including null,
     * is ignored and the list keeps its current adapter.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof AlphabetSectionAdapter) {
            this.adapter = (AlphabetSectionAdapter<Object>) adapter;
            super.setAdapter(adapter);
        }
    }
}
