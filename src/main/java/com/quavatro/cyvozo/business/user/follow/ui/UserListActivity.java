/*
 * Shows a follow or fan list whose type and user id come from the launching intent, and it takes
 * part in the runtime permission flow for network state. Permission results are forwarded to
 * InkePermission with this activity as the callbacks, so granted and denied outcomes return to the
 * two callback methods.
 */
package com.quavatro.cyvozo.business.user.follow.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.user.account.ui.view.UserListView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.permission.NetworkStateEvent;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 关注、粉丝列表
 */
public class UserListActivity extends OnePageSwipebackActivity implements InkePermission.PermissionCallbacks {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {

        String type = getIntent().getStringExtra("friend_type");
        // A missing userid extra gives 0, and a missing friend_type gives null; both are passed to
        // the list view unchanged.
        int id = getIntent().getIntExtra("userid", 0);
        ViewParam vp = new ViewParam();
        vp.type = type;
        vp.data = id;
        showView(UserListView.class, vp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real finish opens home or the launcher. The current view is then released, if one
        // was shown.
        if (isFinishing()) {
            DMGT.openHomeOrLauncher(this);
        }
        if(currentView != null) {
            currentView.onRelease();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant posts a NetworkStateEvent only when every permission that NetworkState requires
        // is held, not just the ones in this request.
        if (InkePermission.hasPermissions(NetworkState.requiredPermissions)) {
            EventBus.getDefault().post(new NetworkStateEvent(1));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial shows the network permission rationale dialog with a cancel label.
        NetworkState.showPermissionDialog(this, NetworkState.getPermissionRationale(this), "取消", false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
