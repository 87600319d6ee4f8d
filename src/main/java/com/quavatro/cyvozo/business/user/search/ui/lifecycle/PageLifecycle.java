/*
 * Lifecycle contract for a search sub-page: visibility flag, show/hide hooks, resume, pause, view
 * teardown and refresh.
 */
package com.quavatro.cyvozo.business.user.search.ui.lifecycle;

/**
 * 分页面生命周期函数接口
 */
public interface PageLifecycle {
    /**
     * 是否用户可见
     */
    void setUserVisible(boolean visible);

    /**
     * 页面可见时调用
     */
    default void onShow() {
    }

    /**
     * 页面不可见时调用
     */
    default void onHide() {
    }

    void onResume();

    void onPause();

    default void onDestroyView() {
    }

    void onRefresh();
}
