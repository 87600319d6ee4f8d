/*
 * Single-page, swipe-back host activity for the browse history screen. initLayout asks showView to
 * build BrowseHView through ViewFactory, add it to fill the container, and call its onRefresh,
 * which starts the first history load.
 */
package com.quavatro.cyvozo.business.user.account.browse;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.helper.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class BrowseHistoryActivity extends OnePageSwipebackActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        showView(BrowseHView.class, new ViewParam());
    }

    /**
     * A null class is ignored. currentView is assigned before the null check, so a failed factory
     * call leaves it null and nothing is added.
     */
    @Override
    protected void showView(Class<?> clazz, ViewParam para) {
        if (clazz == null) {
            return;
        }
        CyvoZoBaseView view = ViewFactory.createView(this, clazz, para);
        currentView = view;
        if (view != null) {
            ViewGroup layout = getContainer();
            layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Called only after the view is attached to the container, so the first load starts
            // with the layout in place.
            view.onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back id finishes the activity; every other id is ignored.
            case R.id.back:
                finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
