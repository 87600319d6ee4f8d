/*
 * Single-page swipe-back activity that forwards the from, tabkey and title extras of its launching
 * intent to HomeHallGoldOfficialView in a Bundle and shows that view.
 */
package com.quavatro.cyvozo.business.main.recommend;

import android.os.Bundle;

import com.quavatro.cyvozo.business.main.recommend.view.HomeHallGoldOfficialView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class RecGoldOfficialActivity extends OnePageSwipebackActivity {

    @Override
    protected void initPage() {
        // An extra absent from the intent is read as null and passed on as null.
        String from = getIntent().getStringExtra("from");
        String tabkey = getIntent().getStringExtra("tabkey");
        String title = getIntent().getStringExtra("title");
        ViewParam vp = new ViewParam();
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("tabkey", tabkey);
        bundle.putString("title", title);

        vp.extras = bundle;
        showView(HomeHallGoldOfficialView.class, vp);
    }
}
