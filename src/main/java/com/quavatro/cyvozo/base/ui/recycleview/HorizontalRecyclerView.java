/*
 * Lets this list take sideways drags away from its parent view while it has items. A down event
 * records the start point and lets the parent intercept. A later move claims the gesture only if
 * it is past the touch slop, mostly horizontal, and the list can still scroll that way. Otherwise
 * interception falls through to RecyclerView's own logic, and up or cancel hands control back to
 * the parent.
 */
package com.quavatro.cyvozo.base.ui.recycleview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class HorizontalRecyclerView extends RecyclerView {

    /**
     * The down position; moves are measured from it rather than from the previous move.
     */
    private float lastX;
    private float lastY;
    private boolean touchActive = false;
    /**
     * The platform's scaled slop in pixels; smaller movements never count as a drag.
     */
    private int touchSlop;
    
    public HorizontalRecyclerView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	ViewParent parent = getParent();
    	if (parent == null){
    		return super.onInterceptTouchEvent(ev);
    	}
    	// With no adapter or no items, the list never claims a gesture and keeps the parent free
    	// to intercept.
    	boolean horizontalEnable = this.getAdapter() != null && this.getAdapter().getItemCount() > 0;
    	if (horizontalEnable){
	        switch (ev.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                touchActive = true;
	                lastX = ev.getX();
	                lastY = ev.getY();
	                // Clears any disallow request left by an earlier gesture.
	                parent.requestDisallowInterceptTouchEvent(false);
	                break;
	
	            case MotionEvent.ACTION_MOVE:
	                if (touchActive) {
	                    int absX = (int) Math.abs(ev.getX() - lastX);
	                    int absY = (int) Math.abs(ev.getY() - lastY);
	                    // With slop 16, a move of dx 30, dy 20 counts as horizontal, while dx 30,
	                    // dy 40 does not; equal distances count as horizontal.
	                    boolean moveHor = absX > touchSlop && absX >= absY;
	                    // A finger moving left scrolls toward the end (direction 1). At that edge
	                    // this is false, so the parent can take the drag.
	                    if (moveHor && this.canScrollHorizontally(ev.getX() < lastX ? 1 : -1)) {
	                        parent.requestDisallowInterceptTouchEvent(true);
	                        return true;
	                    }
	                }
	                break;
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_CANCEL:
	                // Gives interception back to the parent once the gesture ends.
	                parent.requestDisallowInterceptTouchEvent(false);
	                break;
	        }
	        return super.onInterceptTouchEvent(ev);
    	}
    	else{
    		parent.requestDisallowInterceptTouchEvent(false);
    		return super.onInterceptTouchEvent(ev);
    	}
    }

}
