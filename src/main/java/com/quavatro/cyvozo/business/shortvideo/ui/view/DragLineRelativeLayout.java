/*
 * A RelativeLayout whose last two children are handles dragged horizontally through
 * ViewDragHelper. The last ten children are bound by position in onFinishInflate. While a handle
 * moves, the guide and block children are re-laid out to follow it, and the listener gets moves
 * and releases with id 0 for the left handle and 1 for the right. clampViewPositionHorizontal
 * keeps the gap between the handles within minGap and maxGap, which setSelectMinLength must set
 * before dragging or both stay 0. The first handle movement sets dragging, and after that onLayout
 * keeps each child's current bounds instead of running the RelativeLayout pass.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.ScreenUtils;

public class DragLineRelativeLayout extends RelativeLayout {

    private static final String TAG = DragLineRelativeLayout.class.getSimpleName();

    private ViewDragHelper dragHelper;

    private int minGap;
    private int maxGap;

    private View leftHandle;
    private View rightHandle;
    private View leftBlock;
    private View rightBlock;
    private View outerBlock;
    private View rightGuideTop;
    private View rightGuideMiddle;
    private View rightGuideBottom;
    private View leftGuideTop;
    private View leftGuideBottom;
    private Point savedPosition = new Point();
    private Point lastPosition = new Point();
    private boolean dragging = false;

    private OnDragViewPositionChangedListener positionListener;

    public void setOnDragViewPositionChanged(OnDragViewPositionChangedListener onDragViewPositionChanged) {
        positionListener = onDragViewPositionChanged;
    }

    public interface OnDragViewPositionChangedListener {
        void onHandleMoved(int id, int left, int top, int dx, int dy);
        void onHandleReleased(int id, int leftDragViewLeft, int mRightDragViewLeft);
    }

    public DragLineRelativeLayout(Context context) {
        super(context);
        initDragHelper();
    }

    public DragLineRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public DragLineRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCustomCallback());
    }

    /**
     * The track width is the screen width minus a 28dip dimension. For example, a 1080 px screen
     * at density 3 gives 1080 - 84 = 996, so maxGap is 996 and minLength 0.1 gives minGap 99.
     */
    public void setSelectMinLength(float minLength) {
        int width = ScreenUtils.getScreenWidth(getContext());
        int lineMaxWidth = width - (int) getContext().getResources().getDimension(R.dimen.dimens_dip_28);
        minGap = (int) (lineMaxWidth * minLength);
        maxGap = lineMaxWidth;
    }

    /**
     * A touch is only considered when it starts over a handle. On DOWN the helper records the
     * start but the result still comes from RelativeLayout. On MOVE the helper decides whether a
     * drag has begun. Other actions, such as up and cancel, always go to the helper so it sees the
     * end of the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();

        boolean isCanDrag = false;
        boolean isIntercept = false;

        View dragView = findHandleAt((int) x, (int) y);
        if (dragView != null && (dragView == leftHandle || dragView == rightHandle)) {
            isCanDrag = true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isCanDrag) {
                    dragHelper.processTouchEvent(ev);
                    isIntercept = super.onInterceptTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isCanDrag) {
                    isIntercept = dragHelper.shouldInterceptTouchEvent(ev);
                }
                break;
            default:
                isIntercept = dragHelper.shouldInterceptTouchEvent(ev);
                break;
        }
        return isIntercept;
    }

    /**
     * Hit test in this layout's coordinates, the same space as the children's bounds. Left and top
     * edges are inclusive and right and bottom edges are exclusive. The left handle is tested
     * first, so it wins where the two overlap.
     */
    public View findHandleAt(int x, int y) {
        if (x >= leftHandle.getLeft() && x < leftHandle.getRight() && y >= leftHandle.getTop() && y < leftHandle.getBottom()) {
            return leftHandle;
        } else if (x >= rightHandle.getLeft() && x < rightHandle.getRight() && y >= rightHandle.getTop() && y < rightHandle.getBottom()) {
            return rightHandle;
        }
        return null;
    }

    /**
     * Exceptions from the helper are printed rather than thrown. Returning true keeps the rest of
     * the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return true;
    }

    /**
     * Moves any settling view one step; invalidate schedules the next call until the helper
     * reports it is done.
     */
    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();


        // childs count 7 at least, so check
        if (count < 7) {
            // Fails fast when there are fewer than seven children.
            throw new RuntimeException("you must have seven child view!!!");
        }

        if (dragging) {
            // keep the positions set while dragging instead of re-running the normal layout
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                // Re-applies each child's current bounds, which onViewPositionChanged may have
                // changed, so a layout pass does not snap guides and blocks back to their XML
                // positions.
                child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            }
        } else {
            // Normal RelativeLayout positioning from the layout params.
            super.onLayout(changed, l, t, r, b);
        }

        // Records the left handle's top-left corner after each layout.
        savedPosition.x = leftHandle.getLeft();
        savedPosition.y = leftHandle.getTop();
        lastPosition.x = leftHandle.getLeft();
        lastPosition.y = leftHandle.getTop();
    }

    @Override
    protected void onFinishInflate() {
        // Roles depend only on order counting back from the last child: left block, right block,
        // outer block, three right guides, two left guides, left handle, right handle. Reordering
        // the XML swaps these roles.
        super.onFinishInflate();
        final int count = getChildCount();
        leftBlock = getChildAt(count - 10);
        rightBlock = getChildAt(count - 9);
        outerBlock = getChildAt(count - 8);
        rightGuideTop = getChildAt(count - 7);
        rightGuideMiddle = getChildAt(count - 6);
        rightGuideBottom = getChildAt(count - 5);
        leftGuideTop = getChildAt(count - 4);
        leftGuideBottom = getChildAt(count - 3);
        leftHandle = getChildAt(count - 2);
        rightHandle = getChildAt(count - 1);
    }

    private class DragCustomCallback extends ViewDragHelper.Callback {

        /**
         * Only the two handles can be captured. Capturing either one shows the three right guides,
         * which onViewReleased hides again.
         */
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            boolean enabled = child == leftHandle || child == rightHandle;
            if (enabled) {
                rightGuideTop.setVisibility(VISIBLE);
                rightGuideMiddle.setVisibility(VISIBLE);
                rightGuideBottom.setVisibility(VISIBLE);
            }
            return enabled;
        }

        /**
         * The left anchor is the left handle's right edge, and the right anchor is the right
         * handle's left edge minus its width. The position is first clamped between paddingLeft
         * and width minus child width minus paddingLeft. If the gap to the other anchor leaves the
         * minGap to maxGap range, the handle is pushed back by the excess, but only when the
         * pushed position passes the left_r or right_l check; otherwise the merely clamped value
         * is returned.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int mLeftDragViewLeft = leftHandle.getRight();
            int mRightDragViewLeft = rightHandle.getLeft() - rightHandle.getWidth();
            final int leftBound = getPaddingLeft();
            final int rightBound = getWidth() - child.getWidth() - leftBound;
            final int left_r = getWidth() - getPaddingRight() - child.getWidth();
            final int right_l = getPaddingLeft() + child.getWidth();
            int newLeft = Math.min(Math.max(left, leftBound), rightBound);

            // keep the gap between the two handles within [minGap, maxGap]
            if (child == leftHandle) {
                // Example: the right anchor is 500, minGap is 100 and newLeft is 450, so the gap
                // is 50. The handle moves to 400 provided 400 ≥ right_l, which gives a gap of
                // exactly 100.
                int r_l_left = mRightDragViewLeft - newLeft;
                if (r_l_left >= minGap && r_l_left <= maxGap) {
                    return newLeft;
                } else if (r_l_left > maxGap) {
                    int s = r_l_left - maxGap + newLeft + child.getWidth();
                    if (s <= left_r) {
                        newLeft = newLeft + r_l_left - maxGap;
                    }
                    return newLeft;
                } else if (r_l_left < minGap) {
                    int s = newLeft - (minGap - r_l_left);
                    if (s >= right_l) {
                        newLeft = newLeft - (minGap - r_l_left);
                    }
                    return newLeft;
                }
            } else if (child == rightHandle) {
                // Example: the left anchor is 140, minGap is 100 and newLeft is 200, so the gap is
                // 60. The handle moves to 240 if 240 + 40 + child width ≤ left_r.
                int r_l_left = newLeft - mLeftDragViewLeft;
                if (r_l_left >= minGap && r_l_left <= maxGap) {
                    return newLeft;
                } else if (r_l_left > maxGap) {
                    int s = newLeft - (r_l_left - maxGap);
                    if (s >= right_l) {
                        newLeft = newLeft - (r_l_left - maxGap);
                    }
                    return newLeft;
                } else if (r_l_left < minGap) {
                    int s = newLeft + minGap - r_l_left + child.getWidth();
                    if (s <= left_r) {
                        newLeft = newLeft + minGap - r_l_left;
                    }
                    return newLeft;
                }
            }
            // Only reached for a child that is neither handle, and the base Callback returns 0 for
            // it.
            return super.clampViewPositionHorizontal(child, left, dx);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);

            // Set on the first movement and read by onLayout.
            dragging = true;
            if (changedView == leftHandle) {
                if (positionListener != null) {
                    // The listener is told before the dependent children are moved, so their
                    // bounds at that moment still reflect the previous frame.
                    positionListener.onHandleMoved(0, left, top, dx, dy);
                }
                // The left guides start at the left handle's left edge and the left block ends
                // there. Together with the right-handle branch, the left guides span from one
                // handle's left edge to the other's.
                leftGuideTop.layout(left, leftGuideTop.getTop(), leftGuideTop.getRight(), leftGuideTop.getBottom());
                leftGuideBottom.layout(left, leftGuideBottom.getTop(), leftGuideBottom.getRight(), leftGuideBottom.getBottom());
                leftBlock.layout(leftBlock.getLeft(), leftBlock.getTop(), left, leftBlock.getBottom());

            } else if (changedView == rightHandle) {
                if (positionListener != null) {
                    positionListener.onHandleMoved(1, left, top, dx, dy);
                }
                // The right handle's left edge becomes the right end of the left guides and the
                // left edge of the right block and of all three right guides.
                leftGuideTop.layout(leftGuideTop.getLeft(), leftGuideTop.getTop(), left, leftGuideTop.getBottom());
                leftGuideBottom.layout(leftGuideBottom.getLeft(), leftGuideBottom.getTop(), left, leftGuideBottom.getBottom());
                rightBlock.layout(left, rightBlock.getTop(), rightBlock.getRight(), rightBlock.getBottom());
                rightGuideTop.layout(left, rightGuideTop.getTop(), rightGuideTop.getRight(), rightGuideTop.getBottom());
                rightGuideMiddle.layout(left, rightGuideMiddle.getTop(), rightGuideMiddle.getRight(), rightGuideMiddle.getBottom());
                rightGuideBottom.layout(left, rightGuideBottom.getTop(), rightGuideBottom.getRight(), rightGuideBottom.getBottom());
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // With no listener the right guides are only hidden after release.
            if (positionListener == null) {
                rightGuideTop.setVisibility(GONE);
                rightGuideMiddle.setVisibility(GONE);
                rightGuideBottom.setVisibility(GONE);
                return;
            }

            // Both values are read after the drop, so the listener gets the final left edges of
            // both handles whichever one moved.
            int mLeftDragViewLeft = leftHandle.getLeft();//左拖动view的左边坐标
            int mRightDragViewLeft = rightHandle.getLeft();//右拖动view的左边坐标

            if (releasedChild == leftHandle) {
                rightGuideTop.setVisibility(GONE);
                rightGuideMiddle.setVisibility(GONE);
                rightGuideBottom.setVisibility(GONE);
                positionListener.onHandleReleased(0, mLeftDragViewLeft, mRightDragViewLeft);
            } else if (releasedChild == rightHandle) {
                rightGuideTop.setVisibility(GONE);
                rightGuideMiddle.setVisibility(GONE);
                rightGuideBottom.setVisibility(GONE);
                positionListener.onHandleReleased(1, mLeftDragViewLeft, mRightDragViewLeft);
            }
        }
    }


}
