/*
 * Hosts PrivateDistanceSettingView as its single page, shown from initLayout through showView with
 * no parameters. Its lifecycle overrides add nothing beyond the superclass calls.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.business.user.account.ui.view.PrivateDistanceSettingView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class PrivateDistanceSettingActivity extends OnePageSwipebackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        // Passing null leaves the view with no extras to read.
        this.showView(PrivateDistanceSettingView.class, null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
