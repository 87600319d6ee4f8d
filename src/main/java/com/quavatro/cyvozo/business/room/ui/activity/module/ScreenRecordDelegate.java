/*
 * Runs screen recording and its share flow for a room activity. drainPendingTasks checks the
 * projection manager and record permissions, then asks the system for screen capture with request
 * code 1987, and onActivityResult turns a granted result into a MediaProjection and starts the
 * recorder. startPreviewRecord and shareRecording stop the recorder and unlock the pager that
 * RecordStateCallback locks when recording starts; shareRecording then passes the video, the audio
 * and a cover image to playRecordShare. The recorder is created in onCreate and its subscriptions
 * are released in onDestroy.
 */
package com.quavatro.cyvozo.business.room.ui.activity.module;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.room.share.record.RecordShareEntity;
import com.quavatro.cyvozo.business.room.share.record.ScreenRecorderBase;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivityDelegate;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragmentView;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;

import java.io.File;

public class ScreenRecordDelegate extends RoomActivityDelegate {

    /**
     * Created lazily and reused across recordings; shareRecording overwrites its cover path each
     * time.
     */
    private RecordShareEntity recordShareEntity;
    private ScreenRecorderBase recorder;

    public ScreenRecordDelegate(@NonNull RoomActivity roomActivity) {
        super(roomActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The recorder is created on every API level, but its projection manager is initialised
        // only from Lollipop on, which the recording paths also require.
        recorder = new RecordStateCallback();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recorder.initProjectionManager(activity);
        }
    }

    @Override
    public void onStop() {
        RoomFragmentView fragment = activity.getLiveFragment();
        // When the fragment reports the room as muted, its banner is shown as the activity stops.
        if (fragment != null && fragment.isRoomMuted()) {
            fragment.showBanner();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recorder != null) {
            recorder.releaseSubscriptions();
        }
    }

    /**
     * Starts a screen-capture request. It needs Lollipop and a recorder, and it shows a toast and
     * stops when there is no projection manager. On Marshmallow and later it requests the denied
     * record permissions with code 100 and returns, so the user has to trigger it again after
     * granting them.
     */
    public void drainPendingTasks() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && recorder != null) {
            if (recorder.getProjectionManager() == null) {
                ToastUtils.show(ResourceUtils.getString(R.string.can_not_record));
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.hasRecordPermissions()) {
                String[] permission = PermissionHelper.getDeniedPermissions(activity, PermissionHelper.RECORD_PERMISSIONS);
                if (permission != null && permission.length > 0) {
                    InkePermission.requestPermissions(activity, ResourceUtils.getString(R.string.record_live_permission), 100, permission);
                }
                return;
            }

            // The flag is set before the capture dialog opens and is cleared again if launching it
            // throws, or later by onRecordPermissionDenied if the capture is refused.
            recorder.setRecording(true);
            try {
                //启动屏幕录制推流分享的流程
                Intent captureIntent = recorder.getProjectionManager().createScreenCaptureIntent();
                // 1987 is the request code onActivityResult matches.
                activity.startActivityForResult(captureIntent, 1987);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                ToastUtils.show(ResourceUtils.getString(R.string.can_not_record));
                recorder.setRecording(false);
            }

            if (recorder.getProjectionManager() == null) {
                recorder.setRecording(false);
                onRecordPermissionDenied();
            }
        }
    }

    /**
     * Stops the recorder and unlocks the pager without sharing; does nothing when
     * AndroidFeatures.SUPPORTS_SCREEN_RECORD is false.
     */
    public void startPreviewRecord() {
        if (AndroidFeatures.SUPPORTS_SCREEN_RECORD) {
            activity.unlockPager();
            if (recorder != null) {
                recorder.setRecording(false);
                recorder.stopScreenLive(activity.getVideoPlayer(), shouldUseBlurCover());
            }
        }
    }


    public void shareRecording() {
        RoomActivity roomActivity = activity;
        if (AndroidFeatures.SUPPORTS_SCREEN_RECORD) {
            roomActivity.unlockPager();
            if (recorder != null) {
                recorder.setRecording(false);
                recorder.stopScreenLive(roomActivity.getVideoPlayer(), shouldUseBlurCover());

                // A missing live or a too-fast repeat click ends the flow with a failure toast,
                // after the recorder has already been stopped.
                if (getLiveModel() == null || ClickUtils.isFastClick(this)) {
                    ToastUtils.show(ResourceUtils.getResources().getString(R.string.record_failed_str));
                    return;
                }

                if (!shouldUseBlurCover()) {
                    recorder.setAudioPath("");
                }
                // The recorded cover is used only when its path is non-empty and the file exists.
                // Otherwise the creator portrait is used if the live has a creator, and if it has
                // none the original path stays.
                String imagePath = recorder.getLiveRecordPath();

                //录制封面不存在时使用头像替代
                if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
                    if (getLiveModel() != null && getLiveModel().creator != null) {
                        imagePath = getLiveModel().creator.getPortrait();
                    }
                }

                if (recordShareEntity == null) {
                    recordShareEntity = new RecordShareEntity();
                }
                recordShareEntity.blurCoverPath = imagePath;
                roomActivity.playRecordShare(roomActivity, getLiveModel(), recorder.getVideoPath(),
                        recorder.getAudioPath(), recordShareEntity);
            }
        }
    }

    /**
     * Only request 1987 on Lollipop and later is handled, and a non-OK result counts as a refusal.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        RoomActivity roomActivity = activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && requestCode == 1987) {
            if (resultCode != Activity.RESULT_OK) {
                onRecordPermissionDenied();
            } else {
                // Record permissions are checked again here. If some are denied, the recording
                // flag is cleared, they are requested with code 100 and no projection is started.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.hasRecordPermissions()) {
                    String[] permission = PermissionHelper.getDeniedPermissions(roomActivity, PermissionHelper.RECORD_PERMISSIONS);
                    if (permission != null && permission.length > 0) {
                        recorder.setRecording(false);
                        InkePermission.requestPermissions(roomActivity, ResourceUtils.getString(R.string.record_live_permission), 100, permission);
                    }
                    return;
                }
                if (recorder.getProjectionManager() == null) {
                    recorder.setRecording(false);
                    onRecordPermissionDenied();
                    return;
                }
                if (recorder != null) {
                    // The projection comes from the capture result, and a null projection is
                    // treated as a refusal.
                    MediaProjection projection = recorder.getProjectionManager().getMediaProjection(resultCode, data);
                    recorder.setMediaProjection(projection);
                    if (recorder.getMediaProjection2() == null) {
                        onRecordPermissionDenied();
                    } else {
                        // Recording starts only while the live fragment exists: first the screen
                        // live, then the flag, then startRecording with the shared
                        // RecordShareEntity.
                        if (roomActivity.getLiveFragment() != null) {
                            recorder.startScreenLive(recorder.getMediaProjection2());
                            recorder.setRecording(true);
                            if (recordShareEntity == null) {
                                recordShareEntity = new RecordShareEntity();
                            }
                            recorder.startRecording(roomActivity.getVideoPlayer(), shouldUseBlurCover(), recordShareEntity);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared refusal path: show a toast, clear the recording flag and hide the fragment banner.
     */
    private void onRecordPermissionDenied() {
        ToastUtils.show(ResourceUtils.getString(R.string.sorry_no_record_permision));
        recorder.setRecording(false);
        RoomFragmentView fragment = getRoomFragment();
        if (fragment != null) {
            fragment.hideBanner();
        }
    }

    private boolean shouldUseBlurCover() {
        //录播强制使用模糊画面
        return true;
    }

    /**
     * Recorder hooks that tie recording state to the room UI. The pager is locked when recording
     * starts, which startPreviewRecord and shareRecording undo, and the fragment is told when the
     * recorder is ready.
     */
    private class RecordStateCallback extends ScreenRecorderBase {

        @Override
        public void onRecordStart() {
            activity.lockPager();
        }

        @Override
        public void onRecordReady() {
            RoomFragmentView fragment = getRoomFragment();
            if (fragment != null) {
                fragment.onPlayerReady();
            }
        }
    }
}
