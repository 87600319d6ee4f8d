/*
 * Hosts a single ShortVideoNearbyView tab on a swipe-back page and passes it a from-type of 9
 * through the view params. System permission results go to InkePermission, with this activity as
 * the callback target. When a location result matches, PermissionEvent(2) is posted on EventBus,
 * and the attached view picks it up to either start locating or load without a position. onResume
 * is forwarded to the tab when one was created.
 */
package com.quavatro.cyvozo.business.shortvideo.nearby.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.common.helper.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.permission.PermissionEvent;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ShortVideoNearbyActivity extends OnePageSwipebackActivity implements InkePermission.PermissionCallbacks {
    /**
     * Stays null if the class or the created view was null; onResume then forwards nothing.
     */
    private BaseTabView tabView;

    @Override
    protected void initLayout() {
        ViewParam viewParam = new ViewParam();
        viewParam.extras = new Bundle();
        // ShortVideoNearbyView reads this key in init to build its adapter; without it the view
        // would fall back to 0.
        viewParam.extras.putInt("SHORT_VIDEO_FROM_TYPE_KEY", 9);
        addTabView(ShortVideoNearbyView.class, viewParam);
    }

    protected void addTabView(Class<?> cls, ViewParam viewParam) {
        if (cls != null) {
            BaseTabView createTabView = ViewFactory.createTabView(this, cls, viewParam);
            if (createTabView != null) {
                this.tabView = createTabView;
                ViewGroup container = getContainer();
                // The tab fills the container. refresh runs before onShow.
                container.addView(createTabView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                createTabView.refresh();
                createTabView.onShow();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // The match is by list size and a full location check, not by requestCode. A grant
        // covering fewer entries than the location permission array posts nothing here.
        if (!CollectionUtils.isEmpty(list) && list.size() == PermissionHelper.locationPermissions.length && InkePermission.hasPermissions(PermissionHelper.locationPermissions)) {
            EventBus.getDefault().post(new PermissionEvent(2));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // A denial is forwarded only when it covers as many entries as the location array. The
        // view then checks permission itself and loads without location if it is missing.
        if (!CollectionUtils.isEmpty(list) && list.size() == PermissionHelper.locationPermissions.length) {
            EventBus.getDefault().post(new PermissionEvent(2));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // InkePermission receives this activity as the target for onPermissionsGranted and
        // onPermissionsDenied.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.tabView != null) {
            this.tabView.onResume();
        }
    }
}
