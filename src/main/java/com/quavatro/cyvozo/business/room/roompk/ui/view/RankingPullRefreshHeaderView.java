/*
 * Header for the ranking pull-to-refresh frame, registered as the frame's UI handler. It logs each
 * refresh stage callback. On every position change it records how far the header is pulled. While
 * the frame is in prepare status, it also redraws itself.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.log.Logger;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 排行榜下拉刷新
 */
public class RankingPullRefreshHeaderView extends CustomBaseViewRelative implements PtrUIHandler {
	private final String logTag = RankingPullRefreshHeaderView.class.getName();
	/**
	 * Latest pull fraction from the indicator, written on each position change and readable from
	 * outside.
	 */
	public float offsetPercent;

	public RankingPullRefreshHeaderView(Context context) {
		super(context);
	}

	public RankingPullRefreshHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		// Supplies the header's layout resource id to the base view.
		return R.layout.pk_ranking_refresh_header_view;
	}

	@Override
	protected void initViews() {
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		Logger.info(logTag, "onUIReset");
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		Logger.info(logTag, "onUIRefreshPrepare");
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		Logger.info(logTag, "onUIRefreshBegin");
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		Logger.info(logTag, "onUIRefreshComplete");
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
		Logger.info(logTag, "onUIPositionChange");
		if (ptrIndicator != null) {
			// The indicator's current percent is the pull offset relative to the header height, so
			// 0.5 means pulled half the header's height.
			offsetPercent = ptrIndicator.getCurrentPercent();
			if (status == PtrFrameLayout.PTR_STATUS_PREPARE) {
				if (offsetPercent > 0.3F && offsetPercent <= 0.82F) {
				}
				// Redraw happens only in prepare status. In other statuses the percent is stored
				// without invalidating.
				invalidate();
			}
		}
	}

}
