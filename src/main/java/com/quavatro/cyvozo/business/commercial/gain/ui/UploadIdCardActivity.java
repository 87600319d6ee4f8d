/*
 * Hosts the ID card upload page in a single-page swipe-back activity and forwards the intent's
 * "name" extra to UploadIdCardView. On creation it requests the photo permissions if any are
 * missing. The system result is passed to InkePermission along with this activity as the
 * callbacks. A denial shows a dialog asking for the photo permission, and a grant does nothing
 * further.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.commercial.gain.ui.view.UploadIdCardView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;

import java.util.List;

/**
 * 认证界面
 */
public class UploadIdCardActivity extends OnePageSwipebackActivity implements InkePermission.PermissionCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!InkePermission.hasPermissions(PermissionHelper.PHOTO_PERMISSIONS)) {
            // 100 is the request code used here. Neither callback looks at requestCode, so every
            // result is handled the same way.
            InkePermission.requestPermissions(this, ResourceUtils.getString(R.string.apply_for_permission), 100, PermissionHelper.PHOTO_PERMISSIONS);
        }
    }

    @Override
    protected void initPage() {
        // A missing extra gives null, and that null is put into the bundle unchanged.
        String name = getIntent().getStringExtra("name");
        ViewParam param = new ViewParam();
        Bundle bd = new Bundle();
        bd.putCharSequence("name", name);
        param.extras = bd;
        showView(UploadIdCardView.class, param);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        PermissionHelper.showPermissionDialog(this, ResourceUtils.getString(R.string.apply_for_photo_permission), "取消", true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
