/*
 * Hosts the mine screen in a fragment: onCreateView builds a MineView, pads it for the status bar,
 * loads it and marks it ready. Each fragment resume then runs the view's onResume again through
 * refreshMine.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.business.user.account.ui.view.MineView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;

/**
 * 我的页面
 */
public class MyFragment extends CyvoZoBaseFragment {

    private MineView mineView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mineView = new MineView(getActivity());
        applyStatusBarPadding(mineView);
        mineView.onLoad();
        mineView.markReady();
        return mineView;
    }

    /**
     * Does nothing until onCreateView has built the view; besides onResume, outside callers can
     * trigger the same refresh.
     */
    public void refreshMine() {
        if (mineView != null) {
            mineView.onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMine();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
