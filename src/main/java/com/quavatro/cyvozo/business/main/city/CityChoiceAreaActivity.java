/*
 * Hosts the city area picker as a single swipe-back page: initPage copies the launching intent's
 * extras into a view parameter and shows the area view with it.
 */
package com.quavatro.cyvozo.business.main.city;

import android.content.Intent;

import com.quavatro.cyvozo.business.main.city.view.CityChoiceAreaView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

/**
 * 城市选择界面
 */
public class CityChoiceAreaActivity extends OnePageSwipebackActivity {
    @Override
    protected void initPage() {
        Intent intent = getIntent();

        ViewParam vp = new ViewParam();
        vp.extras = intent.getExtras();

        showView(CityChoiceAreaView.class, vp);

    }
}
