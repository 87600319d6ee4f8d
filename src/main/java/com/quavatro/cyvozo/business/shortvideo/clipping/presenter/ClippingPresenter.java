/*
 * Drives a clip-picking screen: it plays the record stream of a LiveModel through
 * AndroidHLSPlayer, keeps seeks inside a window that leaves room for one clip, and cuts or exports
 * a clip on request. The constructor reads recordUrl, builds the player and VideoManager, and sets
 * the static clipDurationMs, so each new presenter overwrites the value every instance reads.
 * Player callbacks fill totalDuration and currentPosition, which seekTo, fastForward and
 * canFastForward use through getMaxProgress, and results go back to the ClippingView. setSurface
 * prepares the stream on first use and only reattaches a surface after pause, while release stops
 * and frees the player.
 */
package com.quavatro.cyvozo.business.shortvideo.clipping.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Surface;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.concurrent.ConcurrentUtils;
import com.quavatro.cyvozo.business.shortvideo.clipping.tip.ClipTipChecker;
import com.quavatro.cyvozo.business.shortvideo.clipping.tip.FirstTimeClipTip;
import com.quavatro.cyvozo.business.shortvideo.clipping.callback.ClippingView;
import com.quavatro.cyvozo.business.shortvideo.helper.DeviceFeatures;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.shortvideo.model.download.DownloadTask;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.player.AndroidHLSPlayer;
import com.quavatro.meelivevideo.VideoManager;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ClippingPresenter implements AndroidHLSPlayer.PlayerListener {
    private static final String TAG = ClippingPresenter.class.getSimpleName();
    /**
     * Static and not final, so the latest constructor's value applies to all instances; it is
     * 15000 ms until a constructor runs.
     */
    public static int clipDurationMs = 15000;
    /**
     * Fixed at class load through VideoPaths.buildAudioPath and passed as the last argument to
     * interceptVod.
     */
    public static final String clipFileName = VideoPaths.buildAudioPath("clipping_video.mp4");
    private Activity context;
    private AndroidHLSPlayer player = null;
    private VideoManager videoManager;
    /**
     * Stays 0 until the player raises event 8192; until then getMaxProgress is negative and seekTo
     * clamps every target to 0.
     */
    public int totalDuration = 0;
    public int currentPosition = 0;
    private String recordUrl;
    private ClippingView view;
    private ClipTipChecker tipChecker;
    private LiveModel liveModel;
    /**
     * Set by pause so the next setSurface only swaps the surface instead of preparing the stream
     * again.
     */
    private boolean paused = false;
    /**
     * Reflects DeviceFeatures.isLongVideoSupported; it picks the clip length in the constructor
     * and the number shown in the fastForward toast.
     */
    boolean limitEnabled = true;

    public ClippingPresenter(Activity context, LiveModel liveModel, ClippingView view) {
        this.context = context;
        this.view = view;
        this.liveModel = liveModel;
        // With a null liveModel, recordUrl stays null: setSurface does nothing and prepareClip
        // emits false.
        if (liveModel != null) {
            recordUrl = liveModel.record_url;
        }
        tipChecker = new FirstTimeClipTip();
        // Needs a non-null context, since initPlayer takes its application context.
        initPlayer();
        limitEnabled = DeviceFeatures.isLongVideoSupported();
        if (limitEnabled) {
            // longDuration is in seconds, so a value of 60 gives 60000 ms.
            clipDurationMs = RecordResourceManager.getInstance().longDuration * 1000;
        } else {
            clipDurationMs = 15 * 1000;
        }

    }

    private void initPlayer() {
        // Player and VideoManager get the application context, so neither holds the Activity
        // itself.
        player = new AndroidHLSPlayer(context.getApplicationContext());
        player.setListener(this);
        videoManager = new VideoManager(context.getApplicationContext());
    }

    /**
     * 准备一个片段
     */
    public Observable<Boolean> prepareClip(final int position) {
        // Emits one Boolean; the just("") item only triggers the work, and observeOn moves the map
        // step onto the io scheduler so interceptVod runs off the subscribing thread.
        return Observable
                .just("")
                .observeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // With no stream there is nothing to cut from, so the result is false
                        // without touching VideoManager.
                        if (TextUtils.isEmpty(recordUrl)) {
                            return false;
                        }
                        String outputFile = VideoPaths.getMusicDir() + getFileName();
                        // Passes the start position and clipDurationMs; the Boolean from
                        // interceptVod is what subscribers receive.
                        return videoManager.interceptVod(recordUrl, outputFile, position, clipDurationMs, clipFileName);
                    }
                });
    }

    /**
     * Runs a DownloadTask on the shared executor and reports on the view: exportClip when the task
     * returns true, onClipFailed otherwise.
     */
    public void uploadClip() {
        DownloadTask task = new DownloadTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                if (isSuccess) {
                    view.exportClip();
                } else {
                    view.onClipFailed();
                }
            }
        };
        // Task arguments in order: the stream URL, the same file name prepareClip uses, then two
        // empty strings.
        task.executeOn(ConcurrentUtils.ExecutorHolder.get(), new String[]{
                recordUrl,
                getFileName(),
                "",
                ""
        });
    }

    /**
     * Names the output after the model id, e.g. "42.m3u8" for id 42, or "default.m3u8" when there
     * is no model.
     */
    private String getFileName() {
        String name ="default.m3u8";
        if(liveModel!=null){
            name=liveModel.id+".m3u8";
        }
        return name;
    }

    public void togglePlay() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            // Reports the player's state after the toggle rather than assuming it changed.
            view.onPlayStateChanged(player.isPlaying());
        }
    }

    /**
     * Only notifies the view when playback actually stopped here, but marks paused either way.
     */
    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            view.onPlayStateChanged(player.isPlaying());
        }
        paused = true;
    }

    public void setSurface(Surface mSurface) {
        if (!TextUtils.isEmpty(recordUrl)) {
            if (paused) {
                paused = false;
                player.setSurface(mSurface);
            } else {
                player.prepare(mSurface, recordUrl);
            }
        }
    }

    /**
     * Clamps to [0, getMaxProgress()] with the upper bound applied first, so when the stream is
     * shorter than a clip (negative max) the target ends up 0.
     */
    public void seekTo(int progress) {
        if (player != null) {
            if (progress > getMaxProgress()) {
                progress = getMaxProgress();
            }
            if (progress < 0) {
                progress = 0;
            }
            player.seekTo(progress);
        }
    }

    /**
     * Steps back 5000 ms but not below 0, e.g. 3000 becomes 0; the view gets the clamped value.
     */
    public void rewind(int progress) {
        int seekProgress = progress - 5 * 1000;
        if (seekProgress < 0) {
            seekProgress = 0;
        }
        seekTo(seekProgress);
        view.onProgressUpdate(seekProgress);
    }

    /**
     * Steps ahead 5000 ms; past the limit it shows a toast with the clip length in seconds and
     * stops at the limit. With totalDuration 60000 and a 15000 clip, 42000 + 5000 = 47000 exceeds
     * 45000, so the toast appears and the seek lands on 45000.
     */
    public void fastForward(int progress) {
        int seekProgress = progress + 5 * 1000;
        if (seekProgress > getMaxProgress()) {
            if (limitEnabled) {
                ToastUtils.show(ResourceUtils.getString(R.string.clipping_less_than_five_seconds, String.valueOf(RecordResourceManager.getInstance().longDuration)));
            } else {
                // Same 15 seconds the constructor uses when limitEnabled is false.
                ToastUtils.show(ResourceUtils.getString(R.string.clipping_less_than_five_seconds, String.valueOf("15")));
            }
        }
        if (seekProgress > getMaxProgress()) {
            seekProgress = getMaxProgress();
        }
        seekTo(seekProgress);
        view.onProgressUpdate(seekProgress);
    }

    /**
     * True when one more 5000 ms step from currentPosition would pass getMaxProgress.
     */
    public boolean canFastForward() {
        return currentPosition + 5 * 1000 > getMaxProgress();
    }

    /**
     * With FirstTimeClipTip the tip shows only on the first check.
     */
    public void checkTip() {
        if (tipChecker.shouldShowTip()) {
            view.showSeekTip();
        }
    }

    /**
     * Latest start at which a whole clip still fits, e.g. 60000 - 15000 = 45000.
     */
    public int getMaxProgress() {
        return totalDuration - clipDurationMs;
    }

    // region player callback
    @Override
    public void onEvent(int event) {
        // Handles only the three event codes below; any other code is ignored.
        switch (event) {
            // prepared
            case 8192:
                // Once this is set, getMaxProgress gives a usable limit.
                totalDuration = player.getDuration();
                view.onDurationReady(totalDuration);
                break;
            // seek started
            case 12288:
                // Playback is stopped as the seek starts, before the view is told.
                player.stop();
                view.onSeekStart();
                break;
            // seek finished
            case 20480:
                view.onSeekEnd();
                break;
        }
    }

    @Override
    public void onPosition(int position) {
        // Kept for canFastForward; the view gets it together with the total duration.
        currentPosition = position;
        view.onPositionChanged(position, totalDuration);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    public void release() {
        // Drops the Activity reference, then stops and releases the player.
        context = null;
        if (player != null) {
            player.stop();
        }
        if (player != null) {
            player.release();
        }
    }
    // endregion

    public LiveModel getLiveModel() {
        return liveModel;
    }
}
