/*
 * Base screen for a live room that handles screen recording and third-party sharing. Recording
 * runs from onPageShow through the system capture screen (request 1987) to onActivityResult, which
 * starts the recorder. onPageHide or onPageDestroy stops it, and onPageDestroy passes the files to
 * shareLive. Missing record permissions are requested with code 100, and a grant re-enters
 * onPageShow. Weibo, Sina SSO and QQ results arrive through onNewIntent, onActivityResult and the
 * static shareListener, and are reported as toasts and MessageDispatcher messages. Subclasses
 * supply the content view, the live model, the record status and the sharing.
 */
package com.quavatro.cyvozo.business.room.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import bolts.Task;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.share.record.RecordShareEntity;
import com.quavatro.cyvozo.business.room.share.record.ScreenRecorderBase;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragmentView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.event.FinishSignal;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.thirdpart.qq.QqShareHelper;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.ShareResponse;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.ShareResultDispatcher;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaSsoHandler;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboShareCallbacks;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboShareHandlerFactory;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboShareHelper;
import com.quavatro.meelivevideo.VideoPlayer;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.List;

import de.greenrobot.event.EventBus;

public abstract class RoomBaseActivity extends CyvoZoBaseActivity implements InkePermission.PermissionCallbacks, RoomFragmentView.RoomFragmentViewCallback, WeiboShareCallbacks.ShareResponseCallback {

    /**
     * Set in onCreate before initContentView runs. Its callbacks reach the hooks of this class
     * through ActivityRecordListener.
     */
    private ScreenRecorderBase recordHelper;
    /**
     * Set by measureScreen after the first layout pass, and zero before that.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Created lazily and reused by later recordings. onPageDestroy overwrites its blurCoverPath
     * each time.
     */
    public RecordShareEntity recordShareEntity;
    /**
     * Null until the background registration in initWeiboApi finishes on the UI thread.
     */
    private WeiboShareHelper weiboApi = null;

    private SinaSsoHandler ssoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().post(new FinishSignal());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initWeiboApi(savedInstanceState);
        keepScreenOn();
        measureScreen();
        recordHelper = new ActivityRecordListener();
        // MediaProjection exists only from API 21. Older devices keep a recorder with no
        // projection manager, and onPageShow does nothing for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recordHelper.initProjectionManager(this);
        }
        // Runs last, so the subclass's content setup can rely on recordHelper, the orientation
        // lock and the screen-on flag.
        initContentView();
    }

    private void measureScreen() {
        View contentView = findViewById(android.R.id.content);
        // The listener removes itself on its first call. The size is therefore measured once,
        // after layout, when the content view has a real height.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;
                // Takes the larger of the display height and the laid-out content height. For
                // example, a display height of 1794 with content 1920 tall gives 1920.
                screenHeight = Math.max(dm.heightPixels, contentView.getHeight());
            }
        });
    }

    public abstract void initContentView();

    private void initWeiboApi(final Bundle savedInstanceState) {
        // Creating and registering the helper run off the UI thread. The onSuccess step then
        // stores it on the UI thread. That step is skipped if the background work threw, which
        // leaves weiboApi null.
        Task.callInBackground(() -> {
            WeiboShareHelper helper = WeiboShareHandlerFactory.create(RoomBaseActivity.this, "YOUR_WEIBO_APP_KEY");
            helper.registerApp();
            return helper;
        }).onSuccess(task -> {

            weiboApi = task.getResult();
            // After a restore, the intent that recreated the activity may carry a share result. It
            // is handed to the helper once the helper exists.
            if (savedInstanceState != null) {
                weiboApi.handleResultIntent(getIntent(), RoomBaseActivity.this);
            }
            return null;

        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected void onPause() {
        super.onPause();

        RoomFragmentView fragment = getRoomFragment();
        if (fragment != null && fragment.isRoomMuted()) {
            fragment.showBanner();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Exceptions from the framework's back handling are printed and swallowed instead of
        // crashing the screen.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A result intent that arrives before the background registration finishes is dropped.
        if (weiboApi != null) {
            weiboApi.handleResultIntent(intent, this);
        }
    }

    @Override
    public void onResponse(ShareResponse shareResponse) {
        // Code 0 shows a toast and reports status 1. Code 1 reports status 2 with no toast. Code 2
        // shows a toast and reports status 4 with no message. Any other code is ignored.
        switch (shareResponse.errorCode) {
            case 0:

                ToastUtils.show(ResourceUtils.getString(R.string.share_send_weibo_success));
                MessageDispatcher.getInstance().dispatch(50001, 1, 0, "分享成功");

                break;
            case 1:

                MessageDispatcher.getInstance().dispatch(50001, 2, 0, "分享取消");

                break;

            case 2:
                ToastUtils.show(ResourceUtils.getString(R.string.share_failure));
                MessageDispatcher.getInstance().dispatch(50001, 4, 0, null);

                break;
            default:
                break;
        }
    }

    @Override
    public void onPageShow() {
        // Without API 21 or a recorder, nothing happens. The API 23 check below covers runtime
        // permissions, which exist only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && recordHelper != null) {
            if (recordHelper.getProjectionManager() == null) {
                ToastUtils.show(ResourceUtils.getString(R.string.can_not_record));
            } else {
                // 检测权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.isPermissionGranted()) {
                    // Request code 100 is matched in onPermissionsGranted, which calls onPageShow
                    // again once every record permission is held. An empty missing list leaves
                    // nothing requested.
                    String[] permissions = PermissionHelper.getMissingPermissions(this, PermissionHelper.RECORD_PERMISSIONS);
                    if (permissions != null && permissions.length > 0) {
                        InkePermission.requestPermissions(this, ResourceUtils.getString(R.string.record_live_permission), 100, permissions);
                    }
                } else {
                    //屏幕录像
                    recordHelper.setRecording(true);
                    // The recording flag is already set at this point. If the capture intent
                    // cannot be built or started, the flag is cleared again and a toast is shown.
                    // Request code 1987 is handled in onActivityResult.
                    try {
                        Intent captureIntent = recordHelper.getProjectionManager().createScreenCaptureIntent();
                        startActivityForResult(captureIntent, 1987);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        recordHelper.setRecording(false);
                        ToastUtils.show(ResourceUtils.getString(R.string.can_not_record));
                    }

                    if (recordHelper.getProjectionManager() == null) {
                        recordHelper.setRecording(false);
                        onRecordPermissionDenied();
                    }
                }
            }
        }
    }

    @Override
    public void onPageHide() {
        // Does nothing unless recording is enabled app-wide. onRecordStopped runs before the
        // recorder is told to stop.
        if (AndroidFeatures.recordEnabled) {
            onRecordStopped();
            if (recordHelper != null) {
                recordHelper.setRecording(false);
                recordHelper.stopScreenLive(getVideoPlayer(), isPortraitLive());
            }
        }
    }

    @Override
    public void onPageDestroy() {
        // Same stop sequence as onPageHide. When it succeeds, it goes on to build and share the
        // recording.
        if (AndroidFeatures.recordEnabled) {
            onRecordStopped();
            if (recordHelper != null) {
                recordHelper.setRecording(false);
                recordHelper.stopScreenLive(getVideoPlayer(), isPortraitLive());
                //录制成功
                if (getLiveModel() != null && !ClickUtils.isFastClick(this)) {
                    /** 竖屏录制处理 **/
                    if (!isPortraitLive()) {
                        // When the record status is not 0, the audio path is blanked, so shareLive
                        // receives an empty audio path.
                        recordHelper.setAudioPath("");
                    }

                    String imagePath = recordHelper.getLiveRecordPath();
                    // Falls back to the creator's portrait when there is no path, or when a
                    // non-empty path names a missing file. An empty path is kept as it is. For
                    // example, a path to a deleted file becomes the portrait value.
                    if (imagePath == null || (!TextUtils.isEmpty(imagePath) && !new File(imagePath).exists())) {
                        if (getLiveModel() != null && getLiveModel().creator != null) {
                            imagePath = getLiveModel().creator.getPortrait();
                        }
                    }
                    if (recordShareEntity == null) {
                        recordShareEntity = new RecordShareEntity();
                    }
                    recordShareEntity.blurCoverPath = imagePath;
                    // Shares the video path, the possibly blanked audio path and the entity that
                    // carries the cover path.
                    shareLive(this, getLiveModel(), recordHelper.getVideoPath(), recordHelper.getAudioPath(), recordShareEntity);
                } else {
                    // Reached when there is no live model, or when the call counts as a fast
                    // repeat click.
                    ToastUtils.show(ResourceUtils.getContext().getString(R.string.record_failed_str));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with code 32973 go to the Sina SSO handler, which is created here on first use.
        // Any exception it throws is printed and swallowed.
        if (requestCode == 32973) {
            try {
                if (getSsoHandler() != null) {
                    getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }


        // QQ share results are parsed only on RESULT_OK, while QZone results are passed on for any
        // result code. Both end in shareListener.
        if (requestCode == Constants.REQUEST_QQ_SHARE && resultCode == Activity.RESULT_OK) {
            Tencent.handleResultData(data, shareListener);
        }
        if (requestCode == Constants.REQUEST_QZONE_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        }

        // Result of the capture screen launched from onPageShow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && requestCode == 1987) {
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.isPermissionGranted()) {
                    String[] permissions = PermissionHelper.getMissingPermissions(this, PermissionHelper.RECORD_PERMISSIONS);
                    if (permissions != null && permissions.length > 0) {
                        // Recording is stopped and the permissions are requested again. A grant
                        // re-enters onPageShow, which launches the capture screen anew.
                        recordHelper.setRecording(false);
                        InkePermission.requestPermissions(this, ResourceUtils.getString(R.string.record_live_permission), 100, permissions);
                    }
                } else {
                    if (recordHelper.getProjectionManager() == null) {
                        recordHelper.setRecording(false);
                        onRecordPermissionDenied();
                    } else {
                        if (recordHelper != null) {
                            // Turns the user's consent into a MediaProjection. A null projection
                            // is treated as a refusal.
                            recordHelper.setMediaProjection(recordHelper.getProjectionManager().getMediaProjection(resultCode, data));
                            if (recordHelper.getMediaProjection2() == null) {
                                onRecordPermissionDenied();
                            } else {
                                // Recording starts only while a room fragment exists. Otherwise
                                // nothing is recorded, and the flag keeps the value set in
                                // onPageShow.
                                if (getRoomFragment() != null) {
                                    recordHelper.startScreenLive(recordHelper.getMediaProjection2());
                                    recordHelper.setRecording(true);
                                    if (recordShareEntity == null) {
                                        recordShareEntity = new RecordShareEntity();
                                    }
                                    recordHelper.startRecording(getVideoPlayer(), isPortraitLive(), recordShareEntity);
                                }
                            }

                        }
                    }
                }
            } else {
                // Any result other than RESULT_OK counts as a refusal.
                onRecordPermissionDenied();
            }
        }
    }

    /**
     * Shared failure path: shows a toast, clears the recording flag and hides the fragment's
     * banner if a fragment exists.
     */
    private void onRecordPermissionDenied() {
        ToastUtils.show(getString(R.string.sorry_no_record_permision));
        recordHelper.setRecording(false);
        RoomFragmentView fragment = getRoomFragment();
        if (fragment != null) {
            fragment.hideBanner();
        }
    }

    /**
     * Hook called from the recorder's onRecordStart callback. It is empty by default.
     */
    protected void onRecordStarted() {
    }

    /**
     * Hook called just before the recorder is stopped in onPageHide and onPageDestroy. It is empty
     * by default.
     */
    protected void onRecordStopped() {
    }

    /**
     * This default null is passed straight to the recorder. Subclasses that have a player override
     * it.
     */
    protected VideoPlayer getVideoPlayer() {
        return null;
    }

    /**
     * Default null. Every caller in this class checks for null before use.
     */
    protected RoomFragmentView getRoomFragment() {
        return null;
    }

    @Override
    public void onWbShareCancel() {
        ShareResultDispatcher.dispatchCancel(this);
    }

    @Override
    public void onWbShareFail() {
        ShareResultDispatcher.dispatchFailure(this);
    }

    @Override
    public void onWbShareSuccess() {
        ShareResultDispatcher.dispatchSuccess(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (recordHelper != null) {
            recordHelper.releaseSubscriptions();
        }
    }

    /**
     * Called from onPageDestroy with the recorder's video and audio paths and the entity whose
     * blurCoverPath has just been set.
     */
    public abstract void shareLive(Activity activity, LiveModel liveModel, String fileVideoPath, String fileSilenceMp8Path, RecordShareEntity recordEntity);

    /**
     * 直播流程中音频是否需要进行处理
     *
     * @return
     */
    private boolean isPortraitLive() {
        // Record status 0 counts as portrait. Any other value blanks the audio path in
        // onPageDestroy.
        return getRecordStatus() == 0;
    }

    /**
     * Read through isPortraitLive each time recording starts or stops.
     */
    public abstract int getRecordStatus();

    /**
     * 直播主播的model
     *
     * @return
     */
    public abstract LiveModel getLiveModel();

    /**
     * Created on the first call with the Weibo app key, a redirect URL and the requested
     * permission scopes, then reused.
     */
    public SinaSsoHandler getSsoHandler() {
        if (null == ssoHandler) {
            final AuthInfo authInfo = new AuthInfo(RoomBaseActivity.this, "YOUR_WEIBO_APP_KEY", "http://www.app.example/ticker/invoke.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write,follow_app_official_microblog");
            ssoHandler = SinaSsoHandler.create(RoomBaseActivity.this, authInfo);
        }
        return ssoHandler;
    }

    /**
     * False while no recorder exists.
     */
    public boolean isRecording() {
        return recordHelper != null && recordHelper.isRecording();
    }

    /**
     * Bridges recorder callbacks to this activity. Record start reaches onRecordStarted, and
     * readiness tells the room fragment that its player is ready.
     */
    private class ActivityRecordListener extends ScreenRecorderBase {

        @Override
        public void onRecordStart() {
            onRecordStarted();
        }

        @Override
        public void onRecordReady() {
            RoomFragmentView fragment = getRoomFragment();
            if (fragment != null) {
                fragment.onPlayerReady();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 100:
                // Checks the full record permission set again before retrying onPageShow.
                if (InkePermission.hasPermissions(PermissionHelper.RECORD_PERMISSIONS)) {
                    onPageShow();
                }
                break;
            case 200:

                // Acts only when this grant covers as many permissions as the phone set and all of
                // them are held. For example, a grant of one of two phone permissions does
                // nothing.
                if (!CollectionUtils.isEmpty(perms) && perms.size() == PermissionHelper.PHONE_PERMISSIONS.length) {
                    if (InkePermission.hasPermissions(PermissionHelper.PHONE_PERMISSIONS)) {
                        RoomFragmentView roomBaseFragment = getRoomFragment();
                        if (roomBaseFragment != null && roomBaseFragment instanceof RoomFragment) {
                            ((RoomFragment) roomBaseFragment).pauseOperPk();
                        }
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
            case 100:
                // A record denial always shows the rationale dialog with a cancel label. A phone
                // denial shows it only when every phone permission was denied together.
                PermissionHelper.showDialog(this, PermissionHelper.getRecordRationale(this), "取消", false);
                break;
            case 200:
                if (!CollectionUtils.isEmpty(perms) && perms.size() == PermissionHelper.PHONE_PERMISSIONS.length) {
                    PermissionHelper.showDialog(this, PermissionHelper.getPhoneRationale(this),"取消" , false);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the raw system result to InkePermission with this activity as the
        // PermissionCallbacks target.
        InkePermission.handlePermissionResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Static, so one listener and one debounce timestamp are shared by every room activity. The
     * shareType from QqShareHelper selects message code 50002 for type 0 and 50003 for type 1. Any
     * other type is ignored.
     */
    public static final IUiListener shareListener = new IUiListener() {
        // -1 means no completion has been handled yet.
        private long lastCompleteTime = -1;

        @Override
        public void onCancel() {
            // A cancel reports status 2 and shows a toast.
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    MessageDispatcher.getInstance().dispatch(50002, 2, 0, "用户取消分享");
                    ToastUtils.show(ResourceUtils.getString(R.string.share_cancel));
                    break;
                case 1:
                    MessageDispatcher.getInstance().dispatch(50003, 2, 0, "用户取消分享");
                    ToastUtils.show(ResourceUtils.getString(R.string.share_cancel));
                    break;
            }

        }

        @Override
        public void onComplete(Object response) {

            // 300ms 内重复的 onComplete 回调直接忽略
            long curTime = System.currentTimeMillis();
            // For example, take completions at 1000, 1200 and 1350 ms. The first is handled. The
            // one at 1200 is dropped after a 200 ms gap. The one at 1350 is handled, because the
            // gap is measured from the last handled one and is 350 ms.
            if (-1 == lastCompleteTime || curTime - lastCompleteTime >= 300) {
            } else {
                return;
            }
            lastCompleteTime = System.currentTimeMillis();

            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    MessageDispatcher.getInstance().dispatch(50002, 1, 0,
                            "分享成功");
                    ToastUtils.show(ResourceUtils.getString(R.string.share_success));
                    break;
                case 1:
                    MessageDispatcher.getInstance().dispatch(50003, 1, 0,
                            "分享成功");
                    ToastUtils.show(ResourceUtils.getString(R.string.share_success));
                    break;
            }
        }

        @Override
        public void onError(UiError uiError) {
            // Errors report status 4 with the SDK's error message and show no toast.
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    MessageDispatcher.getInstance().dispatch(50002, 4, 0, uiError.errorMessage);
                    break;
                case 1:
                    MessageDispatcher.getInstance().dispatch(50003, 4, 0, uiError.errorMessage);
                    break;
            }

        }
    };
}
