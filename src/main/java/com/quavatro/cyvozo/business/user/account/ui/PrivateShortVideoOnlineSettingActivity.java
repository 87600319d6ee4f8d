/*
 * Hosts PrivateShortVideoOnlineSettingView as its only page by calling showView from initLayout
 * with a null parameter. onCreate and onDestroy just call through to the superclass.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.business.user.account.ui.view.PrivateShortVideoOnlineSettingView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class PrivateShortVideoOnlineSettingActivity extends OnePageSwipebackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        // No ViewParam is built, so the view starts without extras.
        this.showView(PrivateShortVideoOnlineSettingView.class, null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
