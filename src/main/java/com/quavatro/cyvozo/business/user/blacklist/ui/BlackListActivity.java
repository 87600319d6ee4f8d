/*
 * Screen that hosts BlackListView as its only page. initPage picks that view with no extra
 * arguments, and onCreate and onDestroy just defer to the base swipe-back activity.
 */
package com.quavatro.cyvozo.business.user.blacklist.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.business.user.blacklist.ui.view.BlackListView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

/**
 * 黑名单界面
 */
public class BlackListActivity extends OnePageSwipebackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPage() {
        // Null means the page gets no argument bundle.
        showPage(BlackListView.class, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
