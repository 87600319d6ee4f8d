/*
 * A RecyclerView that decides, for each touch gesture, whether its parent may intercept the
 * events. On ACTION_DOWN it claims the gesture; on each move it keeps it only while the drag is
 * mostly horizontal and the list can still scroll that way; on ACTION_UP or ACTION_CANCEL it
 * releases it. Each decision goes to the parent and to an optional listener, and a list without an
 * adapter or rows always lets the parent intercept.
 */
package com.quavatro.cyvozo.base.ui.recycleview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class GlowRecyclerView extends RecyclerView {
    private OnRequestDisallowInterceptListener disallowListener;
    private float lastY;
    private float lastX;
    /**
     * Set on ACTION_DOWN; moves are judged only after that.
     */
    private boolean dragging = false;

    public GlowRecyclerView(Context context) {
        super(context);
    }

    public GlowRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GlowRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        // Still forwards the nested scroll, but always reports that nothing was dispatched.
        super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
        return false;
    }

    public interface OnRequestDisallowInterceptListener {
        /**
         * @param recycleView 当前正在滑动的recycleview
         * @param disallow    true代表不允许父 view 拦截event
         */
        void onDisallowIntercept(GlowRecyclerView recycleView, boolean disallow);
    }

    /**
     * 设置{@link GlowRecyclerView} 请求父 view 是否拦截 Motion event 时的回调
     */
    public void setOnRequestDisallowInterceptTouchEventListener(OnRequestDisallowInterceptListener listener) {
        this.disallowListener = listener;
    }

    /**
     * @param disallow 为 true 代表不允许父 view 拦截 event
     */
    private void requestDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
        if (disallowListener != null) {
            disallowListener.onDisallowIntercept(this, disallow);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            ViewParent parent = getParent();
            if (parent == null) {
                return super.dispatchTouchEvent(ev);
            }

            // An empty list leaves every gesture to the parent.
            if (getAdapter() == null || getAdapter().getItemCount() <= 0) {
                requestDisallowIntercept(false);
                return super.dispatchTouchEvent(ev);
            }


            float x = ev.getX();
            float y = ev.getY();

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    dragging = true;
                    requestDisallowIntercept(true);
                    lastX = x;
                    lastY = ev.getY();
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    if (dragging) {
                        // lastX and lastY are set only on ACTION_DOWN, so both differences are
                        // measured from where the gesture began.
                        int xDiff = (int) Math.abs(x - lastX);
                        int yDiff = (int) Math.abs(y - lastY);
                        // Ties count as horizontal: a move of 20 across and 20 down keeps the
                        // gesture.
                        boolean moveHorizontal = xDiff >= yDiff;
                        // The list must be able to scroll the way the finger drags; at that end,
                        // horizontal drags go to the parent.
                        boolean canMoveHorizontal = canScrollHorizontally(x < lastX ? 1 : -1);//水平是否真的可以移动
                        boolean disallow = moveHorizontal && canMoveHorizontal;//父 view 是否不应拦截事件

                        requestDisallowIntercept(disallow);
                    }
                }
                break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    requestDisallowIntercept(false);
                }
                break;
            }

            // Any exception thrown during dispatch is printed and the event reported as unhandled.
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
