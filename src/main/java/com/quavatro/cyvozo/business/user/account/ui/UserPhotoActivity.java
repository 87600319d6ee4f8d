/*
 * A one-page activity whose initLayout shows no view. It only carries a static photo Uri.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.net.Uri;

import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class UserPhotoActivity extends OnePageSwipebackActivity {
    /**
     * Because the field is static, one value is shared by every instance and kept after one is
     * destroyed.
     */
    public static Uri photoUri;
    @Override
    protected void initLayout() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
