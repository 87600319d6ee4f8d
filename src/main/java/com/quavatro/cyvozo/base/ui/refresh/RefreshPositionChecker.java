package com.quavatro.cyvozo.base.ui.refresh;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.ui.util.DensityUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 【检查下拉刷新可用】
 */
public abstract class RefreshPositionChecker implements PtrHandler {
    /**
     * Refresh is allowed only while anchorView's top sits at or below the status bar plus a 48dp
     * tab strip, and PtrDefaultHandler.checkContentCanBePulledDown also agrees.
     */
    private static final String TAG = RefreshPositionChecker.class.getSimpleName();
    /** 根view */
    private View anchorView;
    /** 上下文 */
    private Context context;

    public RefreshPositionChecker(Context mContext,View mView) {
        this.context = mContext;
        this.anchorView = mView;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

        boolean isTop = true;

        final int statusBarHeight = StatusBarUtils.getStatusBarHeight(context);

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);//UI所在的坐标
        // For example, 48dp at density 3.0 is 144px. With a 72px status bar, the threshold is
        // 216px.
        int tabHeight = DensityUtils.dip2px(context, 48.0F);//tab的高度

        Log.d(TAG, "checkCanDoRefresh()" + " locationY=" + location[1]+" statusBarHeight="+statusBarHeight+" tabHeight="+tabHeight);

        // A top above the threshold means the anchor has scrolled up under the tab strip.
        if(location[1] < statusBarHeight+tabHeight) {
            isTop = false;
        }


        // checkContentCanBePulledDown is evaluated only when isTop holds.
        return isTop && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    /**
     * Pulled far enough: the refresh starts. Holders override this, or onRefresh or
     * onRefreshStarted (the names that other screens give the same hook), which it hands over to.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        onRefresh(frame);
    }

    public void onRefresh(PtrFrameLayout frame) {
        onRefreshStarted(frame);
    }

    public void onRefreshStarted(PtrFrameLayout frame) {
    }
}
