/*
 * Pull-to-refresh header for the ads list; the base class inflates live_ads_refresh_header_view.
 * Every PtrFrameLayout lifecycle callback only logs. onUIPositionChange also stores the current
 * pull percentage in pullProgress, and when status is 2 it invalidates the view so it redraws.
 */
package com.quavatro.cyvozo.business.room.adsvideo.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.log.Logger;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 直播广告-视频列表Refresh Header
 */

public class LiveAdsPullRefreshHeaderView extends CustomBaseViewRelative implements PtrUIHandler {
    private final String tag = LiveAdsPullRefreshHeaderView.class.getName();
    /**
     * Public so other code can read the latest pull percentage. It is updated on each position
     * change that comes with a non-null indicator.
     */
    public float pullProgress;

    public LiveAdsPullRefreshHeaderView(Context context) {
        super(context);
    }

    public LiveAdsPullRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_ads_refresh_header_view;
    }


    @Override
    public void onUIReset(PtrFrameLayout frame) {
        Logger.info(tag, "onUIReset");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        Logger.info(tag, "onUIRefreshPrepare");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        Logger.info(tag, "onUIRefreshBegin");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        Logger.info(tag, "onUIRefreshComplete");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        Logger.info(tag, "onUIPositionChange");
        if (ptrIndicator != null) {
            // Stored before the status check, so it tracks every position change, not only those
            // with status 2.
            pullProgress = ptrIndicator.getCurrentPercent();
            switch (status) {
                case 2:
                    if (pullProgress > 0.3F && pullProgress <= 0.82F) {
                    }
                    this.invalidate();
                    break;
                default:
                    break;
            }
        }
    }
}
