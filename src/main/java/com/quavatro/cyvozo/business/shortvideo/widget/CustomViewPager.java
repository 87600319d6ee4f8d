/*
 * Makes a ViewPager share touch gestures with its parent. dispatchTouchEvent asks the parent not
 * to intercept on down. On each move it keeps that request only while horizontal travel is at
 * least vertical travel, and, when edge hand-off is on, gives the gesture back when the user drags
 * outward from the first or last page. Up and cancel release the request. Every request is also
 * reported to an optional listener. Turning paging off stops swipes from intercepting or moving
 * pages. Exceptions thrown by the base touch handling are caught and logged.
 */
package com.quavatro.cyvozo.business.shortvideo.widget;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class CustomViewPager extends ViewPager {

    public interface OnRequestDisallowInterceptTouchEventListener {
        public void onDisallowIntercept(CustomViewPager viewPager, boolean disallowIntercept);
    }

    private float downX;
    private float downY;
    private boolean isDragging = false;
    /**
     * When true, dragging right on the first page or left on the last page hands the gesture to
     * the parent.
     */
    private boolean allowInterceptWhenEdge = true;
    private boolean pagingEnabled = true;
    private OnRequestDisallowInterceptTouchEventListener disallowListener;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRequestDisallowInterceptTouchEventListener(OnRequestDisallowInterceptTouchEventListener listener) {
        this.disallowListener = listener;
    }

    /** With paging off, a swipe does not change the page; setCurrentItem still does. */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With paging off, this returns false so swipe events are not consumed.
        return pagingEnabled && super.onTouchEvent(ev);
    }

    public void setAllowInterceptWhenEdge(boolean allowIntercept) {
        this.allowInterceptWhenEdge = allowIntercept;
    }

    /**
     * The parent and the listener always receive the same flag.
     */
    private void requestParentDisallow(boolean disallowIntecept) {
        ViewParent parent = getParent();
        if(parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntecept);
        }
        if(disallowListener != null) {
            disallowListener.onDisallowIntercept(this, disallowIntecept);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	boolean ret = false;
    	try {
			// A detached pager has no parent to negotiate with, so events go straight to the base
			// class.
			if(getParent() == null) {
			    ret = super.dispatchTouchEvent(ev);
			} else if(getAdapter() != null && getAdapter().getCount() > 0) {
			    //这个只在adapter中count大于0时才生效
			    float x = ev.getX();
			    float y = ev.getY();
			    switch(ev.getAction()) {
			        case MotionEvent.ACTION_DOWN :
			            requestParentDisallow(true);
			            isDragging = true;
			            downX = x;
			            downY = ev.getY();
			            break;
			        case MotionEvent.ACTION_MOVE :
			            if(isDragging) {
			                int dx = (int)Math.abs(x - downX);
			                int dy = (int)Math.abs(y - downY);
			                // Example: a move of dx 30, dy 10 keeps the parent out; dx 5, dy 20
			                // lets the parent take a vertical scroll.
			                boolean disallowIntercept = dx >= dy;
			                if (allowInterceptWhenEdge) {
			                    //位于左边缘，右拉 交给父容器处理
			                    if (x > downX && getCurrentItem() == 0) {
			                        // Clearing isDragging stops later moves in this gesture from
			                        // re-claiming it, so the parent keeps it until the next down.
			                        isDragging = false;
			                        disallowIntercept = false;
			                    }
			                    //位于右边缘，左拉 交给父容器处理
			                    if (x < downX && getCurrentItem() == (getAdapter().getCount() - 1)) {
			                        isDragging = false;
			                        disallowIntercept = false;
			                    }
			                }
			                requestParentDisallow(disallowIntercept);
			            }
			            break;
			        case MotionEvent.ACTION_UP :
			        case MotionEvent.ACTION_CANCEL :
			            requestParentDisallow(false);
			            break;
			    }
			    // The base pager still sees every event after the parent request has been updated.
			    ret = super.dispatchTouchEvent(ev);
			} else {
				// With no pages there is nothing to swipe, so the parent is always allowed to
				// intercept.
				requestParentDisallow(false);
				ret = super.dispatchTouchEvent(ev);
			}
    	} catch (Exception e) {
    		ThrowableExtension.printStackTrace(e);
    	}
        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
    	if (!pagingEnabled) {
    		return false;
    	}
    	// If the base intercept throws, this default of true makes the pager claim the gesture.
    	boolean ret = true;
    	try {
    		ret = super.onInterceptTouchEvent(arg0);
    	} catch (Exception e) {
    		ThrowableExtension.printStackTrace(e);
    	}
        return ret;
    }
}
