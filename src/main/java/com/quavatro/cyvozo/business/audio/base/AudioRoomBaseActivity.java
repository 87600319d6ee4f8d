/*
 * Base activity for audio rooms. On create it posts an EnterRoomEvent, locks portrait, keeps the
 * screen on, and arranges a one-time screen-size capture after the first layout before calling the
 * subclass's initContent. Permission results are passed to InkePermission, which calls back into
 * the granted and denied handlers. There, request 300 resumes a club mic agree or a pending seat
 * confirm, request 301 resumes a mic apply, and a full denial opens the settings dialog.
 */
package com.quavatro.cyvozo.business.audio.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.audio.club.event.ClubAgreeEvent;
import com.quavatro.cyvozo.business.audio.club.event.LinkApplyEvent;
import com.quavatro.cyvozo.business.audio.link.AudioUserLinkMicManager;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.event.EnterRoomEvent;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 房间的基类。专门处理生命周期方面的东西。
 */
public abstract class AudioRoomBaseActivity extends CyvoZoBaseActivity implements InkePermission.PermissionCallbacks {

    private static final String TAG = AudioRoomBaseActivity.class.getSimpleName();

    public int screenWidth;
    public int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The room-entry event is posted before orientation, screen flags and content are set up.
        EventBus.getDefault().post(new EnterRoomEvent());
        //固定屏幕方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        keepScreenOn();
        //获取屏幕的宽高
        final View contentView = findViewById(android.R.id.content);
        // screenWidth and screenHeight stay 0 until the first global layout has run.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the size is measured only once. Height takes the
                // larger of display and content heights; a 1794px display with a 1920px content
                // view gives 1920.
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                AudioRoomBaseActivity.this.screenWidth = dm.widthPixels;
                AudioRoomBaseActivity.this.screenHeight = Math.max(dm.heightPixels, contentView.getHeight());
            }
        });
        //初始化界面
        initContent();
    }

    @Override
    public void onBackPressed() {
        try {
            // Any exception thrown by the default back handling is caught and printed instead of
            // crashing the room.
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void initContent();

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 300:
                // Acts only when the granted list has as many entries as AUDIO_PERMISSIONS and a
                // fresh check confirms all of them are held.
                if (!CollectionUtils.isEmpty(perms) && perms.size() == PermissionHelper.AUDIO_PERMISSIONS.length) {
                    if (InkePermission.hasPermissions(PermissionHelper.AUDIO_PERMISSIONS)) {
                        // the club's mic a manager took him onto: AudioClubManager sends the agree
                        EventBus.getDefault().post(new ClubAgreeEvent());
                        // the seat an audio room's host gave him, confirmed while the mic was not allowed yet
                        AudioUserLinkMicManager.getInstance().retryPendingConfirm();
                    }
                }
                break;
            case 301:
                // Same rule as request 300, but it posts the mic apply's event (GuestPresenter sends
                // the stored apply) instead.
                if (!CollectionUtils.isEmpty(perms) && perms.size() == PermissionHelper.AUDIO_PERMISSIONS.length) {
                    if (InkePermission.hasPermissions(PermissionHelper.AUDIO_PERMISSIONS)) {
                        EventBus.getDefault().post(new LinkApplyEvent());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 300:
                // Only when the denied list has as many entries as AUDIO_PERMISSIONS does it show
                // the settings dialog, with the denial tip and a cancel label.
                if (!CollectionUtils.isEmpty(perms) && perms.size() == PermissionHelper.AUDIO_PERMISSIONS.length) {
                    PermissionHelper.showSettingDialog(this,
                            PermissionHelper.getDeniedTip(this),
                            "取消",
                            false);
                }
                break;
            case 301:
                if (!CollectionUtils.isEmpty(perms) && perms.size() == PermissionHelper.AUDIO_PERMISSIONS.length) {
                    PermissionHelper.showSettingDialog(this,
                            PermissionHelper.getDeniedTip(this),
                            "取消",
                            false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the raw result to InkePermission, which reports back through onPermissionsGranted
        // and onPermissionsDenied on this activity.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
