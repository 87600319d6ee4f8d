/*
 * Bridges a tab-load callback to a top-function view. When loading finishes it refreshes that
 * view's tabs, holding the view only weakly so that a discarded view is skipped.
 */
package com.quavatro.cyvozo.business.main.recommend.view;

import com.quavatro.cyvozo.business.main.recommend.manager.HomeSubTabManager;

import java.lang.ref.WeakReference;

public class HomeHallTopFuncRefreshListener implements HomeSubTabManager.SubTabCallback {
    private WeakReference<HomeHallTopFuncView> viewRef;

    public HomeHallTopFuncRefreshListener(HomeHallTopFuncView view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void onLoaded() {
        HomeHallTopFuncView view = viewRef.get();
        if (view != null) {
            view.refreshTabs();
        }
    }
}
