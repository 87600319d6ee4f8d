/*
 * Hosts MyGiftPackageView as the activity's single swipe-back page and passes every activity
 * result to that view's onChargeResult.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.content.Intent;

import com.quavatro.cyvozo.business.user.account.ui.view.MyGiftPackageView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class MyGiftPackageActivity extends OnePageSwipebackActivity {

    private MyGiftPackageView giftPackageView;

    @Override
    protected void initPage() {
        showPage(MyGiftPackageView.class, null);
        // The reference is null until initPage runs, which is why the forwarding checks it.
        giftPackageView = (MyGiftPackageView) (currentView = getCurrentView());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (giftPackageView != null) {
            giftPackageView.onChargeResult(requestCode, resultCode, data);
        }
    }
}
