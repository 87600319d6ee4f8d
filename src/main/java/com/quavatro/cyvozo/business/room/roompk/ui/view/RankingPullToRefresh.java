/*
 * Pull-to-refresh frame for the ranking list. Each constructor builds its own header view,
 * installs it as both header and UI handler, and applies fixed pull settings. A separate flag
 * gates pull gestures. When it is off, touch events other than up and cancel skip the frame's pull
 * handling.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class RankingPullToRefresh extends PtrFrameLayout {
	/**
	 * Gates pull handling in dispatchTouchEvent. Field initialisers run before constructor bodies,
	 * so it is already true when initHeader runs.
	 */
	private boolean pullRefreshEnabled = true;
	private RankingPullRefreshHeaderView headerView;

	public RankingPullToRefresh(Context context) {
		super(context);
		initHeader();
	}

	public RankingPullToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader();
	}

	public RankingPullToRefresh(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader();
	}

	private void initHeader() {
		headerView = new RankingPullRefreshHeaderView(getContext());
		setHeaderView(headerView);
		addPtrUIHandler(headerView);
		setResistance(2f);//拉动阻力大小设置
		// A ratio of 1 makes release trigger a refresh once the pull reaches one full header
		// height.
		setRatioOfHeaderHeightToRefresh(1f);
		// While loading, the header is held 35 dp from the top, converted to pixels for this
		// screen.
		setOffsetToKeepHeaderWhileLoading(dpToPx(getContext(), 35));
		setDurationToClose(100);
		setDurationToCloseHeader(600);
		setPullRefreshEnable(true);
		// With pull-to-refresh off, the refresh starts when the finger is released past the
		// threshold, not as soon as the threshold is crossed.
		setPullToRefresh(false);
		setKeepHeaderWhenRefresh(false);
		// A mostly horizontal drag does not start a pull.
		disableWhenHorizontalMove(true);
	}

	public void autoRefresh() {
		super.autoRefresh();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Up and cancel always reach the frame's own handling, so a pull already in progress can
		// finish even after the flag is turned off.
		if (pullRefreshEnabled || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			return super.dispatchTouchEvent(ev);
		} else {
			// Passes the event on without the frame's pull handling.
			return dispatchTouchEventSupper(ev);
		}
	}
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
	}

	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 35 dp at density
		// 2.75 gives 96.25 + 0.5 = 96.75, which becomes 96.
		return (int) (dp * scale + 0.5F);
	}
}
