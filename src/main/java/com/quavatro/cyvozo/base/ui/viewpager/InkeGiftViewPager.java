/*
 * Subclasses InkeViewPager but repeats its touch arbitration with its own fields, listener type
 * and helper, and sizes its height to the tallest child. Each event runs this class's arbitration
 * and then, through super.dispatchTouchEvent, InkeViewPager's own, so a listener set on either
 * level is told each decision.
 */
package com.quavatro.cyvozo.base.ui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class InkeGiftViewPager extends InkeViewPager {

    private DisallowInterceptListener disallowListener;
    
    private float downX;
    private float downY;
    /**
     * Set on ACTION_DOWN; move arbitration runs only once a down event has been seen.
     */
    private boolean touching = false;

	public InkeGiftViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InkeGiftViewPager(Context context) {
		super(context);
	}

	public void setOnRequestDisallowInterceptTouchEventListener(DisallowInterceptListener disallowListener) {
		this.disallowListener = disallowListener;
	}

	private void requestDisallowIntercept(boolean disallow) {
		ViewParent parent = getParent();
		if (null != parent) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}

		if (null != disallowListener) {
			disallowListener.onDisallowIntercept(this, disallow);
		}
	}
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Stays false when an exception is thrown during dispatch, so the event reads as
    	// unhandled.
    	boolean result = false;
    	try {
    		if (this.getParent() == null) {
    			result = super.dispatchTouchEvent(ev);
    		} else if (this.getAdapter() != null && this.getAdapter().getCount() > 0) {
	    				float currentX = ev.getX();
						float currentY = ev.getY();
						switch (ev.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// On a down event the parent is asked not to intercept, so the pager
							// sees the first moves.
							requestDisallowIntercept(true);
							touching = true;
							downX = currentX;
							downY = ev.getY();
							break;
						case MotionEvent.ACTION_MOVE:
							if (touching) {
								// Deltas are measured from the down point and truncated to int.
								// For example, 30 px across and 10 px down keeps the claim, while
								// 5 px across and 20 px down releases it so the parent can scroll
								// vertically; ties, including 0 and 0, stay with the pager.
								int deltaX = (int) Math.abs(currentX - downX);
								int deltaY = (int) Math.abs(currentY - downY);
								requestDisallowIntercept(deltaX >= deltaY);
							}
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							requestDisallowIntercept(false);
							break;
						}

						// This super call is InkeViewPager.dispatchTouchEvent, which arbitrates
						// again before ViewPager handles the event.
						result = super.dispatchTouchEvent(ev);
    		} else {   //根本不能滑动切换，也不会拦截左右滑动，快速分发的, 交给子View处理
    			// With no pages there is nothing to swipe, so the parent is free to intercept.
    			requestDisallowIntercept(false);
    			result = super.dispatchTouchEvent(ev);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
    }
    
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			result = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
			// If ViewPager's interception throws, the pager claims the gesture.
			result = true;
		}
		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxChildHeight = 0;
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = this.getChildAt(i);
			// Each attached child is measured at the pager's width with unbounded height, and the
			// pager becomes exactly as tall as the tallest one. For example, children of 120, 200
			// and 80 px give 200 px; with no children the height is 0.
			view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = view.getMeasuredHeight();
			if (height > maxChildHeight) {
				maxChildHeight = height;
			}
		}
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * A separate type from InkeViewPager's listener; it receives this class.
	 */
	public interface DisallowInterceptListener {
		void onDisallowIntercept(InkeGiftViewPager view, boolean disallow);
	}

}
