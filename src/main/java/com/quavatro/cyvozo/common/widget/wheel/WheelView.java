/*
 * Shows its rows as children of a vertical LinearLayout, rebuilt whenever the adapter, row count,
 * cyclic flag or current item changes. Drags feed setCurrentItem, which wraps or rejects the
 * index, rebuilds, and then tells the listeners the old and new item.
 */
package com.quavatro.cyvozo.common.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: it shows the current item in the middle with visibleItems rows around it; a
 * drag moves the current item by one for each row dragged.
 */
public class WheelView extends LinearLayout {

    private static final int DEF_VISIBLE_ITEMS = 5;

    /**
     * Told after each change of currentItem; a listener added twice is called twice.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private WheelViewAdapter viewAdapter;

    private int currentItem;

    private int visibleItems = DEF_VISIBLE_ITEMS;

    private boolean cyclic;

    private float lastTouchY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * Clamps the current item into the new adapter's range before the rows are built: at item 7 a
     * five-item adapter moves it to 4, and an empty one to 0. Listeners are not told of this
     * change.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        int count = itemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        rebuildItems();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    /**
     * The rows shown are currentItem ± visibleItems/2, so an even count shows one row more: 4
     * gives 5 rows.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuildItems();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.cyclic = isCyclic;
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        // Iterates over a copy, so a listener may add or remove listeners from its callback.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index outside the items is wrapped on a cyclic wheel and ignored otherwise.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Floor modulo, so negatives wrap too: on five items, -1 gives 4 and 7 gives 2.
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuildItems();
            notifyChangingListeners(old, currentItem);
        }
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void rebuildItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = itemsCount();
        int half = visibleItems / 2;
        // Positions past either end of a non-cyclic wheel get the adapter's empty item, which
        // keeps the current item in the middle row.
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            int index = i;
            if (cyclic && count > 0) {
                index = ((i % count) + count) % count;
            }
            View item = index >= 0 && index < count ? viewAdapter.getItem(index, null, this)
                    : viewAdapter.getEmptyItem(null, this);
            if (item != null) {
                item.setAlpha(i == currentItem ? 1f : 0.4f);
                addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While enabled with an adapter the wheel takes every touch from its rows, so item views
        // never get touches.
        return isEnabled() && viewAdapter != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // View height over child count, at least 1 so the division below never divides by
                // zero.
                int itemHeight = getChildCount() > 0 ? Math.max(1, getHeight() / getChildCount()) : 1;
                // A finger moving up gives positive rows and a later item, and the remainder
                // carries over: with 40px rows, 95px up moves 2 rows and lastTouchY by 80, leaving
                // 15px. It advances even when setCurrentItem ignores the index.
                int rows = (int) ((lastTouchY - event.getY()) / itemHeight);
                if (rows != 0) {
                    lastTouchY -= rows * itemHeight;
                    setCurrentItem(currentItem + rows);
                }
                return true;
            default:
                return true;
        }
    }
}
