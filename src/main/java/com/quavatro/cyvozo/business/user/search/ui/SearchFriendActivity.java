/*
 * Shows a SearchFriendListView as its only page and hands it the keyword from the starting intent;
 * the create and destroy overrides only call super.
 */
package com.quavatro.cyvozo.business.user.search.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.business.user.search.ui.view.SearchFriendListView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class SearchFriendActivity extends OnePageSwipebackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        // The keyword comes from the "keyword" extra and is null when the intent lacks it; the
        // list view receives it as its ViewParam data.
        String keyword = getIntent().getStringExtra("keyword");
        ViewParam param = new ViewParam();
        param.data = keyword;
        showPage(SearchFriendListView.class, param);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
