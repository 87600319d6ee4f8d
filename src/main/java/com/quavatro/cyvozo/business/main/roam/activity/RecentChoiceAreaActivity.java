/*
 * Hosts the area picker page: initPage copies the launching Intent's extras into a ViewParam and
 * shows RecentChoiceAreaView with it, so the view receives whatever arguments the caller put on
 * the intent.
 */
package com.quavatro.cyvozo.business.main.roam.activity;

import android.content.Intent;

import com.quavatro.cyvozo.business.main.roam.widget.RecentChoiceAreaView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

/**
 * 附近--地区选择
 */

public class RecentChoiceAreaActivity extends OnePageSwipebackActivity {

    @Override
    protected void initPage() {
        Intent intent = getIntent();
        ViewParam vp = new ViewParam();
        vp.extras = intent.getExtras();
        showView(RecentChoiceAreaView.class, vp);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
