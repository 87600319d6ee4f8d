/*
 * Shows UserSettingView with no parameters and, while the screen is in front, enables
 * shake-triggered log upload tagged with the user id and push id. uploadLogs runs on each resume
 * and the upload manager is released on each stop, so the two calls pair up across each visible
 * period.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.push.PushUtils;
import com.quavatro.cyvozo.business.user.account.ui.view.UserSettingView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.log.upload.manager.IKLogUploadManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class UserSettingActivity extends OnePageSwipebackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        this.showView(UserSettingView.class, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        uploadLogs();
    }

    @Override
    protected void onStop() {
        super.onStop();
        IKLogUploadManager.getInstance().release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // DMGT.openHomeOrLauncher runs here only when the screen is closed while logged in.
        if (isFinishing() && UserManager.getInstance().isLoggedIn()) {
            DMGT.openHomeOrLauncher(this);
        }
    }

    private void uploadLogs() {
        // Concatenating the uid with an empty string turns it into the string argument.
        IKLogUploadManager.getInstance().enableShakeUpload(this, "yinpao", UserManager.getInstance().getUid()
                + "", PushUtils.getPushId(), R.drawable.pull_refresh);
    }
}
