/*
 * Hosts the profile editing screen, EditHomePageView, and handles what it needs from the activity:
 * photo permission at creation, cropping images returned by pick requests 2035 and 2040, and
 * forwarding Weibo login results. Leaving the screen posts dispatcher message 2103 on back and a
 * UserAccountChangedEvent on every pause. A finishing destroy calls DMGT.openHomeOrLauncher.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.user.account.event.UserAccountChangedEvent;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaSsoLoginHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class UserInfoEditActivity extends OnePageSwipebackActivity implements InkePermission.PermissionCallbacks {

    /**
     * Static and read when a pick result arrives. Nothing in this class assigns it, so the crop
     * uses whatever URI was last stored in it.
     */
    public static Uri cropImageUri;

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);

        if (!InkePermission.hasPermissions(NetworkState.PHOTO_PERMISSIONS)) {
            // Request code 100 comes back through onRequestPermissionsResult, which passes it to
            // InkePermission with this activity as the callbacks.
            InkePermission.requestPermissions(this, AppContexts.getString4(R.string.apply_for_permission),
                    100, NetworkState.PHOTO_PERMISSIONS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every branch below needs RESULT_OK, so a cancelled pick or a failed Weibo authorization
        // is never forwarded.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2035:
                    // Both picks crop the same static URI and differ only in the code, 3 or 13,
                    // passed along with mHandler.
                    UserViewHelper.cropPickedImage(this, cropImageUri, mHandler, 3);
                    break;
                case 2040:
                    UserViewHelper.cropPickedImage(this, cropImageUri, mHandler, 13);
                    break;
                default:
                    break;
            }

            switch (requestCode) {
                case 32973:
                    if (SinaSsoLoginHelper.getInstance().ssoHandler != null) {
                        SinaSsoLoginHelper.getInstance().ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The message is posted before super.onBackPressed starts closing the screen.
        MessageDispatcher.getInstance().postMessage(2103, 0, 0, null);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Posted on every pause, not only when the screen is left for good.
        EventBus.getDefault().post(new UserAccountChangedEvent());
    }

    @Override
    protected void initLayout() {
        final ViewParam viewParam = new ViewParam();
        final Intent intent = this.getIntent();
        viewParam.title = intent.getStringExtra("transforImageUrlFromLocal");
        viewParam.road_ids = intent.getStringExtra("from");
        // anchor defaults to -1 when it is absent. The three extras land in the ViewParam fields
        // title, road_ids and index.
        viewParam.index = intent.getIntExtra("anchor", -1);
        showView(EditHomePageView.class, viewParam);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            DMGT.openHomeOrLauncher(this);
        }
    }

    // 权限要求的回调
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) { }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial shows a dialog that asks again for photo permission and offers a cancel label.
        NetworkState.showPermissionDialog(this, AppContexts.getString4(R.string.apply_for_photo_permission), "取消", true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
