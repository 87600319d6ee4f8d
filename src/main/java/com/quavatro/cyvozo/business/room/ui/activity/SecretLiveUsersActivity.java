/*
 * Swipe-back page that shows SecretLiveUserListView for one user, passing the int user_id extra as
 * the view's data.
 */
package com.quavatro.cyvozo.business.room.ui.activity;

import android.os.Bundle;

import com.quavatro.cyvozo.business.room.ui.view.SecretLiveUserListView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class SecretLiveUsersActivity extends OnePageSwipebackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPage() {
        // A missing extra yields user id 0, which is passed on unchanged.
        int userid = getIntent().getIntExtra("user_id", 0);
        ViewParam param = new ViewParam();
        param.data = userid;
        this.showView(SecretLiveUserListView.class, param);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
