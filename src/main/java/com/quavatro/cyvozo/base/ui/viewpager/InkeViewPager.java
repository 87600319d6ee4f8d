/*
 * Extends ViewPager to decide, for each gesture, whether its parent may intercept touches. It
 * claims the gesture on a down event, keeps the claim while horizontal travel is at least vertical
 * travel, and releases it on up, cancel, or when the adapter has no pages. Each decision also goes
 * to an optional listener, and exceptions from dispatch and interception are caught and printed.
 */
package com.quavatro.cyvozo.base.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class InkeViewPager extends ViewPager {

	public interface DisallowInterceptListener {
		void onDisallowIntercept(InkeViewPager view, boolean disallow);
	}

	private DisallowInterceptListener disallowListener;

	private float downX;
	private float downY;
	private boolean touching = false;

	public InkeViewPager(Context context) {
		super(context);
	}

	public InkeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRequestDisallowInterceptTouchEventListener(DisallowInterceptListener disallowListener) {
		this.disallowListener = disallowListener;
	}

	/**
	 * Parent and listener receive the same flag on every call, including once per move event, so
	 * the listener can get many identical calls in a row.
	 */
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
		boolean result = false;
		try {
			// Without a parent there is nothing to arbitrate with, so the event goes straight to
			// ViewPager.
			if (this.getParent() == null) {
				result = super.dispatchTouchEvent(ev);
			} else if (this.getAdapter() != null && this.getAdapter().getCount() > 0) {
				float currentX = ev.getX();
				float currentY = ev.getY();
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					requestDisallowIntercept(true);
					touching = true;
					downX = currentX;
					downY = ev.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					if (touching) {
						// Deltas run from the down point, not from the previous move. Int
						// truncation turns sub-pixel travel into 0, and ties keep the pager's
						// claim.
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

				result = super.dispatchTouchEvent(ev);
			} else { // 根本不能滑动切换，也不会拦截左右滑动，快速分发的, 交给子View处理
				requestDisallowIntercept(false);
				result = super.dispatchTouchEvent(ev);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// False when dispatch threw.
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			result = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
			// When ViewPager's interception throws, the pager claims the gesture.
			result = true;
		}
		return result;
	}
}
