/*
 * Shows the signed-in user's own fans list and closes at once if no user is logged in. Startup is
 * tracked only when the app had not yet launched.
 */
package com.quavatro.cyvozo.business.user.follow.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.business.user.account.ui.view.UserListView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.log.StartupTracker;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

/**
 * 关注、粉丝列表,推送打开的是我的粉丝列表
 */
public class PushUserListActivity extends OnePageSwipebackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkLogin fails, the page finishes right away instead of showing a list to a
        // signed-out user.
        if (!com.quavatro.cyvozo.mechanism.user.UserManager.getInstance().checkLogin(this)) {
            finish();
        } else {
            if (!AppConfig.launched.get()) {
                StartupTracker.track(2);
            }
        }
    }

    @Override
    protected void initLayout() {
        ViewParam vp = new ViewParam();
        // The list type is fixed to fans and keyed by the current uid, whatever the launching
        // intent carries.
        vp.type = "type_fans";
        vp.data = UserManager.getInstance().getUid();
        showView(UserListView.class, vp);
    }

    /**
     * Closing this page always routes on to home or the launcher; a recreation does not.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            DMGT.openHomeOrLauncher(this);
        }
    }
}
