/*
 * Shows the recent official view on a single swipe-back page, copying the title, from and tabkey
 * extras from the launching intent into the view's extras.
 */
package com.quavatro.cyvozo.business.main.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.business.main.ui.view.HallRecentOfficialView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class HallRecentOfficialActivity extends OnePageSwipebackActivity {
    @Override
    protected void initPage() {
        String title = getIntent().getStringExtra("title");
        String from = getIntent().getStringExtra("from");
        String tabkey = getIntent().getStringExtra("tabkey");
        // No check is made here: a missing extra goes into the bundle as null.
        ViewParam commonVP = new ViewParam();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("from", from);
        bundle.putString("tabkey", tabkey);
        commonVP.extras = bundle;
        showView(HallRecentOfficialView.class, commonVP);
    }

}
