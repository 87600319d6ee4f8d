/*
 * Turns a pager's raw scroll callbacks into per-page enter, leave, select and deselect events for
 * a tab indicator, and passes them to a PagerScrollListener. The owner sets the page count with
 * setTotalCount, feeds the scroll state through setScrollState, and forwards onPageScrolled and
 * onPageSelected. Two sparse maps record how far each page has left and whether it has been
 * deselected. Because of them, repeated idle scroll events only re-send what is not yet in its
 * final state.
 */
package com.quavatro.cyvozo.business.main.topbar.helper;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

public class PagerIndicatorHelper {
    /**
     * Only idle (0) and dragging (1) are named. Any other value, such as a settling state, counts
     * as non-idle but not dragging, so leaves and enters then pass only for the current, previous
     * or neighbouring page.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private int pageCount;
    private float lastPositionSum;
    private int currentIndex;
    private int previousIndex;
    private boolean followTouch;
    private int scrollState;
    // 已经脱离(已经被选中，又已经“离开”)的标志位
    private SparseBooleanArray deselectedFlags = new SparseBooleanArray();
    /**
     * Maps a page index to its leave fraction, where 0 is fully entered and 1 is fully left. A
     * page with no entry reads as 0, so it gets a forced leave on the next pass that checks it.
     */
    private SparseArray<Float> leavedPercents = new SparseArray<>();
    private PagerScrollListener scrollListener;

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 相对于左边的位置
        float currentPositionOffsetSum = position + positionOffset;
        // The direction comes from comparing with the previous sum: going from 0.3 to 0.5 is left
        // to right, and going from 0.5 to 0.3 is right to left. Equal sums count as left to right.
        boolean leftToRight = lastPositionSum <= currentPositionOffsetSum;
        if (scrollState != SCROLL_STATE_IDLE) {
            // A repeated callback with the same position sum is dropped, and lastPositionSum stays
            // as it was.
            if (currentPositionOffsetSum == lastPositionSum) {
                return;
            }
            int nextPosition = position + 1;
            boolean normalDispatch = true;
            // A zero offset while moving forward means the pager has just landed on a whole page,
            // for example a sum of 1.9 followed by 2.0. The pair is then the page behind and the
            // landed page, so page 1 gets a full leave and page 2 a full enter.
            if (positionOffset == 0.0f && leftToRight) {
                nextPosition = position - 1;
                normalDispatch = false;
            }
            // Every page outside the active pair that is not already fully left is forced to 1.
            // This leaves pages skipped by a fast fling in a clean state.
            for (int i = 0; i < pageCount; i++) {
                if (i != position && i != nextPosition) {
                    Float leavedPercent = leavedPercents.get(i, 0.0f);
                    if (leavedPercent != 1.0f) {
                        dispatchLeave(i, 1.0f, leftToRight, true);
                    }
                }
            }
            if (normalDispatch) {
                if (leftToRight) {
                    dispatchLeave(position, positionOffset, true, false);
                    dispatchEnter(nextPosition, positionOffset, true, false);
                } else {
                    // When moving back, the offset counts from the left page, so the fractions are
                    // flipped. At position 0 with offset 0.7, page 1 leaves by 0.3 and page 0
                    // enters by 0.3.
                    dispatchLeave(nextPosition, 1.0f - positionOffset, false, false);
                    dispatchEnter(position, 1.0f - positionOffset, false, false);
                }
            } else {
                dispatchLeave(nextPosition, 1.0f - positionOffset, true, false);
                dispatchEnter(position, 1.0f - positionOffset, true, false);
            }
        } else {
            // Once idle, the state is settled. Every other page is deselected and fully left
            // unless it already is, then the current page is forced fully in and selected again.
            for (int i = 0; i < pageCount; i++) {
                if (i != currentIndex) {
                    boolean deselected = deselectedFlags.get(i);
                    if (!deselected) {
                        dispatchDeselect(i);
                    }
                    Float leavedPercent = leavedPercents.get(i, 0.0f);
                    if (leavedPercent != 1.0f) {
                        dispatchLeave(i, 1.0f, false, true);
                    }
                }
            }
            dispatchEnter(currentIndex, 1.0f, false, true);
            dispatchSelect(currentIndex);
        }
        // Stored in both branches, so the next callback's direction is judged against this one.
        lastPositionSum = currentPositionOffsetSum;
    }

    private void dispatchEnter(int index, float enterPercent, boolean leftToRight, boolean force) {
        // Outside dragging, only the current page or a forced call gets an enter. The stored leave
        // fraction is the complement, so an enter of 1 records 0.
        if (followTouch || index == currentIndex || scrollState == SCROLL_STATE_DRAGGING || force) {
            if (scrollListener != null) {
                scrollListener.onEnter(index, pageCount, enterPercent, leftToRight);
            }
            leavedPercents.put(index, 1 - enterPercent);
        }
    }

    private void dispatchLeave(int index, float leavePercent, boolean leftToRight, boolean force) {
        // Since && binds tighter than ||, a neighbour of the current page passes only while it is
        // not yet fully left. The previous page, a dragging state or force pass regardless.
        if (followTouch || index == previousIndex || scrollState == SCROLL_STATE_DRAGGING
                || (index == currentIndex - 1 || index == currentIndex + 1) && leavedPercents.get(index, 0.0f) != 1.0f || force) {
            if (scrollListener != null) {
                scrollListener.onLeave(index, pageCount, leavePercent, leftToRight);
            }
            leavedPercents.put(index, leavePercent);
        }
    }

    private void dispatchSelect(int index) {
        if (scrollListener != null) {
            scrollListener.onSelected(index, pageCount);
        }
        // The flag is written after the callback, even when there is no listener, so the stored
        // state keeps up without one.
        deselectedFlags.put(index, false);
    }

    private void dispatchDeselect(int index) {
        if (scrollListener != null) {
            scrollListener.onDeselected(index, pageCount);
        }
        deselectedFlags.put(index, true);
    }

    public void onPageSelected(int position) {
        // previousIndex lets dispatchLeave keep moving the page being left while the pager
        // settles.
        previousIndex = currentIndex;
        currentIndex = position;
        // The new page is selected unconditionally. Other pages get a deselect only if their flag
        // is not already set, so each change notifies each old page at most once until it is
        // selected again.
        dispatchSelect(currentIndex);
        for (int i = 0; i < pageCount; i++) {
            if (i != currentIndex) {
                boolean deselected = deselectedFlags.get(i);
                if (!deselected) {
                    dispatchDeselect(i);
                }
            }
        }
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    public void setNavigatorScrollListener(PagerScrollListener navigatorScrollListener) {
        this.scrollListener = navigatorScrollListener;
    }

    public void setTotalCount(int totalCount) {
        this.pageCount = totalCount;
        // Clearing both maps makes the next idle pass re-send deselect and leave for every
        // non-current page under the new count.
        deselectedFlags.clear();
        leavedPercents.clear();
    }

    public int getTotalCount() {
        return pageCount;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getScrollState() {
        return scrollState;
    }

    /**
     * Each callback receives the page index and the total count. The fractions run from 0 to 1,
     * and leftToRight gives the scroll direction.
     */
    public interface PagerScrollListener {
        void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

        void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

        void onSelected(int index, int totalCount);

        void onDeselected(int index, int totalCount);
    }
}
