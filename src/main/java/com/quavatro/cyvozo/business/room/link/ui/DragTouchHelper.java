/*
 * Lets a view be dragged inside its parent. The owner forwards each touch event to onTouchEvent,
 * which moves the target view by the raw-pointer change since the last event and clamps it to the
 * parent's measured bounds. An optional TouchEventListener sees every event first. An
 * OnTargetViewMovedListener is told just before each move is applied. The last pointer position is
 * kept in downX/downY between calls, so events must arrive in gesture order, starting with
 * ACTION_DOWN.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class DragTouchHelper {
    private static final String TAG = DragTouchHelper.class.getSimpleName();

    private TouchEventListener touchListener;

    public void setOnTouchCustomerEventListener(TouchEventListener listener) {
        this.touchListener = listener;
    }

    /**
     * Receives every event passed to onTouchEvent before any drag handling, even when there is no
     * target view.
     */
    public interface TouchEventListener {
        public void onTouchEvent2(MotionEvent event);
    }

    /**
     * Called on each ACTION_MOVE before the new layout is applied, so the view's getLeft/getTop
     * still hold the old position.
     */
    public interface OnTargetViewMovedListener {
        public void onTargetViewMoved(View targetView);
    }

    public DragTouchHelper(View targetView) {
        this.targetView = targetView;
    }

    private OnTargetViewMovedListener targetMovedListener;

    public void setOnTargetViewMovedListener(
            OnTargetViewMovedListener onTargetViewMovedListener) {
        this.targetMovedListener = onTargetViewMovedListener;
    }

    private View targetView;
    /**
     * Raw screen coordinates of the last handled pointer position. They are set on DOWN and again
     * after every MOVE, so each move applies only the increment since the previous event.
     */
    private int downX;
    private int downY;

    /**
     * 处理拖动事件
     *
     * @param event 触摸事件
     * @return targetView 不为空时返回 true
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouchEvent2(event);
        }

        View view = targetView;
        if (view != null) {
            ViewParent parent = view.getParent();
            int parentWidth = 0;
            int parentHeight = 0;
            // If the parent is not a ViewGroup, both sizes stay 0. That disables the right and
            // bottom clamps below but not the left and top ones.
            if (parent != null && parent instanceof ViewGroup) {
                parentWidth = ((ViewGroup) parent).getMeasuredWidth();
                parentHeight = ((ViewGroup) parent).getMeasuredHeight();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    view.bringToFront();
                    if (parent != null) {
                        // Stops ancestors from intercepting the rest of the gesture until UP or
                        // CANCEL allows it again.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) event.getRawX() - downX;
                    int moveY = (int) event.getRawY() - downY;

                    // TODO 此处未考虑缩放的情况。

                    // 移动到新的点后，View的上下左右四条边距离父View的距离。
                    int left = view.getLeft() + moveX;
                    int top = view.getTop() + moveY;
                    int right = view.getRight() + moveX;
                    int bottom = view.getBottom() + moveY;

                    // 被拖动到左/右超出的情况处理
                    if (left < 0) {
                        // Example: left = -12 with a width of 100 becomes left 0 and right 100, so
                        // the width is kept.
                        left = 0;
                        right = left + view.getWidth();
                    }
                    // The parentWidth > 0 check skips this clamp when the parent is unmeasured or
                    // not a ViewGroup. A view wider than its parent ends up with a negative left
                    // here.
                    if (right > parentWidth && parentWidth > 0) {
                        right = parentWidth;
                        left = right - view.getWidth();
                    }

                    // 被拖动到上/下超出的情况处理
                    if (top < 0) {
                        top = 0;
                        bottom = top + view.getHeight();
                    }
                    if (bottom > parentHeight && parentHeight > 0) {
                        bottom = parentHeight;
                        top = bottom - view.getHeight();
                    }

                    // 将更改应用到View上
                    if (targetMovedListener != null) {
                        targetMovedListener.onTargetViewMoved(view);
                    }
                    // layout() places the view directly without changing its LayoutParams, so a
                    // later layout pass of the parent can reposition it. The "moved" tag records
                    // that a drag happened.
                    view.layout(left, top, right, bottom);
                    view.setTag("moved");

                    // Moves the reference point here so the next MOVE is measured from this event
                    // rather than from the original DOWN.
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
            }
            // Every action is consumed whenever a target view exists; false is returned only when
            // targetView is null.
            return true;
        }

        return false;
    }

}
