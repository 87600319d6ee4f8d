/*
 * Full-screen swipe-back page that keeps the screen on and hosts a MakeFriendMatchView, passing it
 * the playId extra from the launching intent. Clicks on the back view finish the activity through
 * the RoomVisitorAspect click path. Permission results are forwarded to InkePermission with this
 * activity as the callback. When request 300 comes back with every entry of
 * PermissionHelper.REQUIRED_PERMISSIONS granted, a MakeFriendPermissionGrantedEvent is posted on
 * the EventBus.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendPermissionGrantedEvent;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MakeFriendMatchActivity extends OnePageSwipebackActivity implements View.OnClickListener, InkePermission.PermissionCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keepScreenOn();
    }

    @Override
    protected void keepScreenOn() {
        // FLAG_KEEP_SCREEN_ON keeps the display awake only while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initPage() {
        Intent intent = getIntent();
        if (intent != null) {
            ViewParam param = new ViewParam();
            param.extras = new Bundle();
            // A non-null intent is assumed to carry extras, because getExtras() is used without a
            // null check; a missing playId puts null in the bundle.
            param.extras.putString("playId", intent.getExtras().getString("playId"));
            showView(MakeFriendMatchView.class, param);
        }
    }

    @Override
    protected void showView(Class<?> cls, ViewParam params) {
        if (cls != null) {
            // The created view becomes currentView even when creation returns null. A non-null
            // view is added at full size and marked ready before onShow is called.
            CyvoZoBaseView curView = ViewFactory.createView(this, cls, params);
            this.currentView = curView;
            if (curView != null) {
                this.getContainer().addView(curView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                curView.markReady();
                curView.onShow();
            }
        }

    }

    @Override
    public void onClick(View view) {
        JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, view);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        // The woven click body runs through the aspect's around advice
        Object[] os = {this, view, point};
        aspect.aroundOnClick(new MatchActivityClickClosure(os).linkClosureAndJoinPoint(69648));
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MakeFriendMatchActivity.java", MakeFriendMatchActivity.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.makefriend.MakeFriendMatchActivity", "android.view.View", "view", "", "void"), 80);
    }

    /**
     * Only the back view is handled; any other id is ignored.
     */
    static final void handleClick(MakeFriendMatchActivity activity, View view, JoinPoint point) {
        switch (view.getId()) {
            case R.id.back:
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        initJoinPoints();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the raw result to InkePermission, with this activity as the PermissionCallbacks
        // target.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 300:
                // Posts only when the granted list has as many entries as REQUIRED_PERMISSIONS and
                // a fresh check confirms all of them are held; a partial grant posts nothing.
                if (!CollectionUtils.isEmpty(perms) && perms.size() == PermissionHelper.REQUIRED_PERMISSIONS.length) {
                    boolean allGranted = InkePermission.hasPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
                    if (allGranted) {
                        EventBus.getDefault().post(new MakeFriendPermissionGrantedEvent());
                    }
                }
                break;
        }
    }

    /**
     * Denials produce no event and no other action.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }


}
