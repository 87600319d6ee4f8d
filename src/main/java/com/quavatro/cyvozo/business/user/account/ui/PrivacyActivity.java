/*
 * Displays PrivacySettingView as its single page through the base class's showView. onCreate and
 * onDestroy only call through to the superclass.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.business.user.account.ui.view.PrivacySettingView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class PrivacyActivity extends OnePageSwipebackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        // The null argument means no ViewParam, so the view gets no extras.
        this.showView(PrivacySettingView.class, null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
