/*
 * Hosts a PhoneInfoEditView, loading it on creation and requesting the permissions listed in
 * NetworkState when they are not all held. Permission results are routed through InkePermission
 * back to this activity, where a denial shows NetworkState's permission dialog. An image result
 * with request code 2035 is handed to UserViewHelper for cropping.
 */
package com.quavatro.cyvozo.business.login.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.login.ui.view.PhoneInfoEditView;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.WidgetMarker;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;

import java.util.List;

@WidgetMarker
public class PhoneInfoEditActivity extends CyvoZoBaseActivity implements InkePermission.PermissionCallbacks {
    private PhoneInfoEditView editView;
    public static Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmerseLayout();
        setContentView(R.layout.activity_phone_info_edit);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        editView = (PhoneInfoEditView) this.findViewById(R.id.edit_view);
        editView.onLoad();

        // The request uses code 100, and this activity is passed as the callback receiver for the
        // outcome.
        if (!InkePermission.hasPermissions(NetworkState.REQUIRED_PERMISSIONS)) {
            InkePermission.requestPermissions(this, AppContexts.getString4(R.string.apply_for_permission),
                    100, NetworkState.REQUIRED_PERMISSIONS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; only request code 2035 is acted on, and
        // photoUri, which is static and so shared by all instances, is passed to the crop helper
        // as it stands.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 2035:
                UserViewHelper.cropPickedImage(this, photoUri, mHandler, 3);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key, reporting it as handled; other keys return false, and
        // super.onKeyDown is skipped for every key.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        NetworkState.showPermissionDialog(this, AppContexts.getString4(R.string.apply_for_photo_permission), "取消", true);
    }
}
