/*
 * A pull-to-refresh handler that allows a pull only when a given view sits low enough on screen
 * and the content can be pulled down. It then forwards the start of the refresh to onRefresh,
 * which does nothing unless a subclass overrides it.
 */
package com.quavatro.cyvozo.base.ui.refresh;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class TabAwareRefreshHandler implements PtrHandler {

    private static final String TAG = TabAwareRefreshHandler.class.getSimpleName();
    private Context context;
    private View view;

    public TabAwareRefreshHandler(Context mContext, View mView) {
        context = mContext;
        view = mView;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // The view's top must lie at or below the status bar plus a 44dp tab bar: with a 72px
        // status bar and a 132px tab bar (44dp at density 3), a view at y=150 blocks the refresh
        // and one at y=204 allows it.
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int tabHeight = DensityUtils.dp2px(context, 44.0F);
        Log.d(TAG, "checkCanDoRefresh() locationY=" + location[1] + " statusBarHeight=" + statusBarHeight + " tabHeight=" + tabHeight);
        boolean result = true;
        if (location[1] < statusBarHeight + tabHeight) {
            result = false;
        }
        // Once the position check passes, the result of checkContentCanBePulledDown decides.
        return result ? PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) : false;
    }

    /**
     * Pulled far enough: the refresh starts, handed over to onRefresh (the name the screens give
     * the hook).
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        onRefresh(frame);
    }

    public void onRefresh(PtrFrameLayout frame) {
    }
}
