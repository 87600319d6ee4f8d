/*
 * A ViewPager that decides, gesture by gesture, whether its parent may intercept touches. It
 * claims the gesture on down and keeps it while the movement is mostly horizontal. It releases it
 * on up or cancel and reports each decision to an optional listener. A mostly vertical drag
 * downward also calls the image callback's swipe-down. Exceptions from ViewPager's touch handling
 * are caught and printed, not rethrown.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.quavatro.cyvozo.business.room.ui.callback.ImageCallback;

public class UserInkeViewPager extends ViewPager {

    /**
     * Set on ACTION_DOWN; move events are judged only once it is true.
     */
    private boolean isDragging = false;
    private float downX;
    private float downY;

    public interface OnDisallowInterceptListener {
        void onDisallowIntercept(UserInkeViewPager v, boolean disallow);
    }

    private ImageCallback imageCallback;
    private OnDisallowInterceptListener disallowListener;

    public UserInkeViewPager(Context context) {
        super(context);
    }

    public UserInkeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRequestDisallowInterceptTouchEventListener(final OnDisallowInterceptListener listener) {
        this.disallowListener = listener;
    }

    public void setImageCallbak(ImageCallback imageCallbak) {
        this.imageCallback = imageCallbak;
    }

    /**
     * Tells the real parent first, then the listener, with the same value.
     */
    private void setParentDisallowIntercept(boolean v) {
        ViewParent viewParent = getParent();

        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(v);
        }

        if (disallowListener != null) {
            disallowListener.onDisallowIntercept(this, v);
        }
    }

    @SuppressWarnings("UnusedAssignment")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatchTouchEvent = false;

        try {
            if (getParent() == null) {
                dispatchTouchEvent = super.dispatchTouchEvent(ev);
            } else if (getAdapter() == null || getAdapter().getCount() <= 0) {
                setParentDisallowIntercept(false);
                dispatchTouchEvent = super.dispatchTouchEvent(ev);
            } else {
                float x = ev.getX();
                float y = ev.getY();

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setParentDisallowIntercept(true);
                        isDragging = true;

                        downX = x;
                        downY = ev.getY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isDragging) {
                            int dx = (int) Math.abs(x - downX);
                            int dy = (int) Math.abs(y - downY);
                            // Example: dx 5 and dy 30 give false, so the parent may take the
                            // vertical scroll; dx 30 and dy 5 keep the gesture here.
                            boolean flag = (dx >= dy) ? true : false;

                            // Mostly vertical downward drag
                            if (y - downY > 0 && dy - dx > 10) {
                                imageCallback.onSwipeDown();
                            }

                            setParentDisallowIntercept(flag);
                        }

                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        setParentDisallowIntercept(false);

                        break;
                    default:
                        break;
                }


                dispatchTouchEvent = super.dispatchTouchEvent(ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dispatchTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        boolean result = false;

        try {
            result = super.onInterceptTouchEvent(arg0);
        } catch (Exception e) {
            e.printStackTrace();

            // After a failure the pager claims the event, and the exception is not passed on to
            // the caller.
            result = true;
        }

        return result;
    }
}
