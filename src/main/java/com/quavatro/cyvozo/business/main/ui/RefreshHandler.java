package com.quavatro.cyvozo.business.main.ui;

import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Pull-to-refresh handler of the home lists: the position check of TabTopRefreshChecker, and
 * onRefresh when a refresh begins.
 */
public abstract class RefreshHandler extends TabTopRefreshChecker {

    public RefreshHandler(View targetView, int topDistancePx) {
        super(targetView, topDistancePx);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        onRefresh(frame);
    }

    public abstract void onRefresh(PtrFrameLayout frame);
}
