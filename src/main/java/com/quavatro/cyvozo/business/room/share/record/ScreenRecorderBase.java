/*
 * Holds the state shared by screen recording: a MediaProjection, a VideoManager that captures part
 * of the screen into an MP4, and the paths of that file and of a PCM audio dump taken from a
 * VideoPlayer. The expected order is initProjectionManager, then setMediaProjection with the
 * projection the caller obtained, then startScreenLive to configure capture, then startRecording,
 * and later stopScreenLive. Subclasses supply onRecordReady and onRecordStart, which
 * startRecording calls in that order once the file paths are set.
 */
package com.quavatro.cyvozo.business.room.share.record;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.constant.ShortVideoConstants;
import com.quavatro.cyvozo.business.shortvideo.helper.WatermarkUtils;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.FileUtils2;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.VideoPlayer;

import rx.subscriptions.CompositeSubscription;

public abstract class ScreenRecorderBase {

    private boolean recording = false;

    private VideoManager videoManager;
    private String audioPath;
    private String liveRecordPath;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private String videoPath;

    public abstract void onRecordReady();

    public abstract void onRecordStart();

    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;

    @TargetApi(21)
    public void initProjectionManager(Context context) {
        // Below API 21 the manager stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.projectionManager = (MediaProjectionManager) context.getSystemService("media_projection");
        }
    }

    public MediaProjectionManager getProjectionManager() {
        return this.projectionManager;
    }

    public MediaProjection getMediaProjection2() {
        return this.mediaProjection;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public void startScreenLive(MediaProjection mediaProjection) {
        if (mediaProjection != null) {
            int i = 0;
            this.videoManager = new VideoManager(ResourceUtils.getAppContext());
            if (ScreenUtils.hasNavigationBar()) {
                i = 0 + ScreenUtils.getNavigationBarHeight();
            }
            int width = DensityUtils.getScreenWidth(ResourceUtils.getAppContext());
            int height = DensityUtils.getScreenHeight(ResourceUtils.getAppContext()) + i;
            int barHeight = CommonUtils.getStatusBarHeight(ResourceUtils.getAppContext()) + 8;
            int value = DensityUtils.dp2px(ResourceUtils.getAppContext(), 52.0f) + i + 8;
            int height2 = (height - barHeight) - value;
            // capture region as fractions of the screen, keeping the screen's aspect ratio
            int vWidth = (int) ((((float) height2) * width) / height);
            // The region is right-aligned, so x + w equals 1. For example, at 1080x1920 with no
            // navigation bar, a 72 px status bar and 52 dp = 156 px: barHeight 80, value 164,
            // height2 1676, vWidth 942, xOffset 138, yOffset 160, giving x 0.128, y 0.083, w 0.872
            // and h 0.873.
            int xOffset = width - vWidth;
            int yOffset = barHeight * 2;
            float x = ((float) xOffset) / width;
            float y = ((float) yOffset) / height;
            float w = ((float) vWidth) / width;
            float h = ((float) height2) / height;
            Bitmap bmp = null;
            // Without a watermark file, bmp stays null and is passed as null.
            if (FileUtils2.exists(ShortVideoConstants.serverIssuedWaterPath)) {
                bmp = WatermarkUtils.scaleBitmap(WatermarkUtils.decodeBitmap(ShortVideoConstants.serverIssuedWaterPath), 448.0d, 800.0d);
            }
            this.videoManager.initScreenLive(mediaProjection, 1, null, x, y, w, h, null, bmp, 0.0f, 0.0f, 15000L);
            this.videoManager.setShowScreenLiveWaterMark(true);
        }
    }

    public void stopScreenLive(VideoPlayer videoPlayer, boolean roomType) {
        if (this.videoManager != null) {
            // The recording flag is left as it is; callers clear it through setRecording.
            this.videoManager.stopSendScreenLive();
        }
        if (videoPlayer != null && roomType) {
            videoPlayer.setAudioDumpStop();
        }
    }

    @TargetApi(21)
    public void startRecording(VideoPlayer videoPlayer, boolean roomType, RecordShareEntity shareEntity) {
        // Needs both API 21 and a projection from setMediaProjection. Otherwise nothing changes,
        // including the recording flag and the paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.mediaProjection != null) {
            this.videoPath = RecordFileUtils.buildVideoPath("inke_live_record.mp4");
            // Without a prior startScreenLive the manager is null and no video is sent, yet
            // recording is still marked true below.
            if (this.videoManager != null) {
                this.videoManager.startSendScreenLive(this.videoPath, true, false);
            }
            this.recording = true;
            this.audioPath = RecordFileUtils.buildAudioPath("inke_live_record_audio.pcm");
            onRecordReady();
            onRecordStart();
            // The audio dump path is set before the dump starts, and only when there is a player
            // and roomType is true.
            if (videoPlayer != null && roomType) {
                videoPlayer.setAudioDumpPath(this.audioPath);
            }
            if (videoPlayer != null && roomType) {
                videoPlayer.setAudioDumpStart();
            }
        }
    }

    public void releaseSubscriptions() {
        if (this.subscriptions != null) {
            this.subscriptions.unsubscribe();
        }
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public String getAudioPath() {
        return this.audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getLiveRecordPath() {
        return this.liveRecordPath;
    }

    public boolean isRecording() {
        return this.recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }
}
