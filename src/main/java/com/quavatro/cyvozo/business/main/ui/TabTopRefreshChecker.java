/*
 * Pull-to-refresh handler that blocks refresh while a target view sits above a line set by the
 * status bar height plus a given top distance. Otherwise it falls back to the library's default
 * check. Subclasses still supply the refresh action.
 */
package com.quavatro.cyvozo.business.main.ui;

import android.util.Log;
import android.view.View;

import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class TabTopRefreshChecker implements PtrHandler {
    private final static String TAG = TabTopRefreshChecker.class.getSimpleName();
    private View targetView;
    private int topDistance;

    /**
     * @param mView            要检测的view
     * @param topDistancePx 与顶部的距离
     */
    public TabTopRefreshChecker(View mView, int topDistancePx) {
        targetView = mView;
        topDistance = topDistancePx;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        boolean result = true;
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(ResourceUtils.getAppContext());
        int locationY[] = new int[2];
        // Fills [x, y] on screen; only the y entry is used.
        targetView.getLocationOnScreen(locationY);
        Log.d(TAG, "checkCanDoRefresh() locationY=" + locationY[1] + " statusBarHeight="
                + statusBarHeight + " tabHeight=" + topDistance);
        // For example, with a status bar of 60 and a distance of 120, a top at y 150 blocks
        // refresh, while y 200 defers to the default check of whether the content can be pulled
        // down.
        if (locationY[1] < statusBarHeight + topDistance) {
            result = false;
        }
        return result ? PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) : false;
    }

}
