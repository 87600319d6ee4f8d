/*
 * Screen whose layout step shows HomeSecondRecommendView as its single page; onCreate and
 * onDestroy only defer to the superclass.
 */
package com.quavatro.cyvozo.business.main.home.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.business.main.home.ui.view.HomeSecondRecommendView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class HomeRecommendActivity extends OnePageSwipebackActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        showView(HomeSecondRecommendView.class, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
