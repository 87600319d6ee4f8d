/*
 * Plays one link slot's live stream into a TextureView surface and reports slot changes and
 * tracking data. The owner sets the presenter and LiveLinkModel and installs a
 * SurfaceTextureHandler; a new surface triggers startPlay, which builds a VideoPlayer. Player
 * events drive three timers: a 15 s first-frame wait that sends an open track, a 90 s error wait
 * that resets the slot, and a 1 s delay that unlocks the slot and clears state. playState gates
 * the duration track so it is sent once when a started play ends.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.graphics.SurfaceTexture;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.link.LinkContract;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLianmaiSubOpen;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLianmaiSubTime;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;

import rx.subscriptions.CompositeSubscription;

public class LinkPlayController implements VideoEvent.EventListener{
    /**
     * Built from the current SurfaceTexture. It is null until the texture is available and again
     * after it is destroyed, and it is handed to the player in createPlayer.
     */
    private Surface surface;
    private VideoPlayer player;
    private LiveLinkModel linkModel;
    private LinkContract.LinkMainPresenter presenter;
    private LinkReceivingView linkReceivingView;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public LinkPlayController(LinkReceivingView linkReceivingView) {
        this.linkReceivingView = linkReceivingView;
    }

    /**
     * True until the first event 6 after a reset. It gates the first-frame timer, the open track
     * and the start of duration timing.
     */
    private boolean firstFrame = true;
    /**
     * Wall-clock time of the first frame, set only while the presenter reports speaking. A value
     * of 0 means no duration is tracked.
     */
    private long playStartMillis = 0;

    /**
     * 等待首帧画面倒计时
     */
    private CountDownTimer bufferTimer;
    /**
     * 停止播放后延迟重置状态倒计时
     */
    private CountDownTimer delayTimer;

    /**
     * 连麦拉流时出现网络问题等待倒计时
     */
    private CountDownTimer errorTimer;

    /**
     * 0 after a reset, 1 once a play has started, 2 after a pause or stop. The duration track is
     * only sent when leaving state 1.
     */
    private int playState = 0;

    public void setPresenter(LinkContract.LinkMainPresenter presenter) {
        this.presenter = presenter;
    }

    public void setLinkModel(LiveLinkModel linkInfo) {
        this.linkModel = linkInfo;
    }

    /**
     * Address last passed to setStreamUrl, used only in log lines. switchStreamUrl does not update
     * it.
     */
    private String currentUrl;

    /**
     * Asks the presenter to select this slot. The slot is -1 when no model is set.
     */
    private void onPlayStarted() {
        playState = 1;
        if (presenter != null) {
            presenter.selectSlot(getSlot());
        }
    }

    /**
     * 开始拉流播放，forceReplay 为 true 时重建播放器重新播放
     */
    public void startPlay(boolean forceReplay) {
        // Plays only when nothing is playing or a replay is forced, and only if the model has a
        // non-empty address. Example: calling with false while already playing does nothing.
        if ((!isPlaying() || forceReplay) && linkModel != null && !TextUtils.isEmpty(linkModel.addr)) {
            // A forced replay releases the old player first so createPlayer builds a new one.
            // onPlayStarted is not called again on this path.
            if (isPlaying() && forceReplay) {
                releasePlayer();
            } else {
                onPlayStarted();
            }
            createPlayer();
            currentUrl = linkModel.addr;
            player.setStreamUrl(linkModel.addr, false);
            Logger.infoRecord(true, "BaseLinkObserver_LinkPlayController", "slot = " + linkModel.slot + " VideoPlayer setStreamUrl = " + currentUrl);
            player.start();
            playState = 1;

            //15秒内未收到首帧时发送拉流失败埋点
            if (firstFrame) {
                // startTime is the reference for the open-track duration. A new 15 s timer
                // replaces any pending one, so only the latest attempt can report.
                startTime = System.currentTimeMillis();
                if (bufferTimer != null) {
                    bufferTimer.cancel();
                }
                bufferTimer = new CountDownTimer(15 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if (firstFrame) {
                            sendPlayOpenTrack(0);
                        }
                    }
                };
                bufferTimer.start();
            }
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Drops the player, sends the duration track if a play was active, and sets state 2. The model
     * is not reset, so a later startPlay can play the same address again.
     */
    public void onPause() {
        releasePlayer();
        if (playState == 1) {
            sendPlayDurationTrack();
        }
        playState = 2;
    }

    /**
     * Final teardown. It unsubscribes, releases the player and resets all state including the
     * model, without sending a duration track or any presenter callback.
     */
    public void release() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }

        if (player != null) {
            player.release();
            player = null;
        }

        resetState();
    }

    /**
     * Clears the model and cancels all three timers, so no pending timer can fire after a reset.
     * The surface and player are left as they are.
     */
    private void resetState() {
        linkModel = null;
        firstFrame = true;
        if (bufferTimer != null) {
            bufferTimer.cancel();
            bufferTimer = null;
        }
        if (errorTimer != null) {
            errorTimer.cancel();
            errorTimer = null;
        }
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
        playStartMillis = 0;
        playState = 0;
    }

    /**
     * Runs when the 1 s delay timer finishes. getSlot is read before resetState nulls the model;
     * reversed, the presenter would receive -1.
     */
    private void onPlayStopped() {
        if (presenter != null) {
            presenter.onSlotUnlocked(getSlot());
        }
        resetState();
    }

    /**
     * Runs on every event 6, not only on the first frame.
     */
    private void onStreamResumed() {
        if (presenter != null) {
            presenter.clearSlot(getSlot());
        }
    }

    private void onStreamTimeout() {
        // The slot is reset in the presenter first; the delay timer then unlocks it about one
        // second later.
        if (presenter != null) {
            presenter.resetSlot(getSlot());
        }
        //如果断流超过90秒了，退流
        startDelayTimer();
    }

    /**
     * Releases the player at once, and one second later onPlayStopped unlocks the slot and resets
     * state. Calling it again restarts the one-second wait.
     */
    public void startDelayTimer() {
        releasePlayer();
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        delayTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                onPlayStopped();
            }
        };
        delayTimer.start();

        if (playState == 1) {
            sendPlayDurationTrack();
        }
        playState = 2;
    }

    private void sendPlayDurationTrack() {
        // Sends only while speaking and only after a first frame has set playStartMillis. Example:
        // a first frame at 10,000 ms and a stop at 70,500 ms give duration_ms "60500".
        if (presenter != null && linkModel != null && presenter.isSpeaking() && playStartMillis > 0) {
            long duration;
            if (playStartMillis == 0) {
                duration = 0;
            } else {
                duration = System.currentTimeMillis() - playStartMillis;
            }
            String formatTime = Long.toString(duration);
            TrackLianmaiSubTime tracker = new TrackLianmaiSubTime();
            tracker.live_uid = Integer.toString(presenter.getSlotCount());
            tracker.suid = Integer.toString(linkModel.getLinkUserId());
            tracker.addr = linkModel.addr;
            tracker.duration_ms = formatTime;
            Trackers.sendTrackData(tracker);
        }
    }

    /**
     * Stops the player only if it is playing, then releases and nulls it so the next createPlayer
     * builds a fresh one.
     */
    private void releasePlayer() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    /**
     * Reuses an existing player or builds one. When the presenter reports not speaking, it uses
     * the slot-based constructor with getSlot() + 1 (slot 0 gives 1); otherwise it uses the
     * context-only constructor.
     */
    private void createPlayer() {
        if (player == null) {
            if (presenter != null && !presenter.isSpeaking()) {
                player = new VideoPlayer(ResourceUtils.getAppContext(), getSlot() + 1, 1);
            } else {
                player = new VideoPlayer(ResourceUtils.getAppContext());
            }
        }
        // Clears the display before setting the current surface, which may still be null if no
        // texture is available yet. The listener and live stream type are set on every call.
        player.setDisplay((Surface) null);
        player.setDisplay(surface);
        player.setEventListener(this);
        player.setStreamType(VideoPlayer.PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);
    }

    private String getCurrentAddr() {
        return linkModel == null ? null : linkModel.addr;
    }

    @Override
    public void onVideoEvent(int i) {
        // Events 3, 4, 5 and 110 each restart the 90 s error timer, so the countdown measures time
        // since the last such event. Event 6 cancels it, and other codes are ignored.
        switch (i) {
            case 3: // 网络错误
                Logger.infoRecord(true, "LinkPlayController NETWORK_ERROR url:  %s", currentUrl);
                startErrorTimer();
                break;
            case 4: // 流暂停
                Logger.infoRecord(true, "LinkPlayController STREAM_PAUSED  url:  %s", currentUrl);
                startErrorTimer();
                break;
            case 5: // 缓冲中
                Logger.infoRecord(true, "LinkPlayController STREAM_BUFFERING  url:  %s", currentUrl);
                startErrorTimer();
                break;
            case 110: // 无数据
                Logger.infoRecord(true, "LinkPlayController STREAM_NO_DATA url:  %s", currentUrl);
                startErrorTimer();
                break;
            case 6: // 流恢复
                if (firstFrame) {
                    //收到画面，取消首帧等待
                    if (bufferTimer != null) {
                        bufferTimer.cancel();
                        bufferTimer = null;
                    }
                    //开始记录连麦时长
                    if (presenter != null && linkModel != null && presenter.isSpeaking()) {
                        playStartMillis = System.currentTimeMillis();
                    }
                }
                // Cleared after the checks above, so timing starts only on the first frame since
                // the last reset.
                firstFrame = false;
                //通知界面修改大小
                if (linkReceivingView != null && player != null) {
                    int videoWidth = player.ijkMediaPlayer.getVideoWidth();
                    int videoHeight = player.ijkMediaPlayer.getVideoHeight();
                    linkReceivingView.setVideoSize(videoWidth, videoHeight);
                }
                onStreamResumed();
                Logger.infoRecord(true, "LinkPlayController STREAM_CONTINUE  url:  %s", currentUrl);
                cancelErrorTimer();
                break;
        }
    }

    /**
     * 开始记录错误计时器
     */
    private void startErrorTimer() {
        if (errorTimer != null) {
            errorTimer.cancel();
        }
        // If no event 6 arrives within 90 s, a speaking presenter removes the linked user. Then
        // onStreamTimeout resets the slot and starts the stop sequence.
        errorTimer = new CountDownTimer(90 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (presenter != null && linkModel != null && presenter.isSpeaking()) {
                    presenter.removeLinkUser(linkModel);
                }
                onStreamTimeout();
            }
        };
        errorTimer.start();
    }

    /**
     * 取消错误计时器
     */
    private void cancelErrorTimer() {
        if (errorTimer != null) {
            errorTimer.cancel();
            errorTimer = null;
        }
    }

    /**
     * 返回连麦位置
     *
     * @return 连麦位置index，无连麦信息时为 -1
     */
    private int getSlot() {
        return linkModel != null ? linkModel.slot : -1;
    }

    /**
     * Set when a first-frame wait starts; sendPlayOpenTrack measures from it.
     */
    private long startTime;

    /**
     * 首帧未到达时发送拉流打开埋点
     *
     * @param status 上报的状态
     */
    private void sendPlayOpenTrack(int status) {
        // Reports only while no frame has arrived, and only when the link id and address are
        // non-blank and the elapsed time is positive.
        if (firstFrame) {
            long endTime = System.currentTimeMillis();
            long duration = endTime - startTime;
            String liveId = presenter.getLinkId();
            String addr = getCurrentAddr();
            if (!TextUtils.isEmpty(liveId) && !StringUtils.isBlank(addr) && duration > 0) {
                TrackLianmaiSubOpen tracker = new TrackLianmaiSubOpen();
                tracker.live_id = liveId;
                tracker.addr = addr;
                tracker.duration_ms = Long.toString(duration);
                tracker.status = Integer.toString(status);
                Trackers.sendTrackData(tracker);
            }
        }
    }

    /**
     * Switches the running player to a new address without rebuilding it, and does nothing without
     * a player or with an empty address. Slot 1 passes getSlot() + 1 and 1, slot 2 passes 0 and 0,
     * and other values do nothing. Exceptions are printed and swallowed, and linkModel.addr is
     * left unchanged.
     */
    public void switchStreamUrl(int slot, String addr) {
        try {
            if (player == null || player.ijkMediaPlayer == null || TextUtils.isEmpty(addr)) {
                return;
            }
            switch (slot) {
                case 1:
                    player.switchUrl(addr, getSlot() + 1, 1);
                    Logger.infoRecord(true, "BaseLinkObserver_LinkPlayController", "slot = " + getSlot() + " linkVideoStreamUpdate_VideoPlayerSwitchUrl = " + addr);
                    Logger.infoRecord(true, "BaseLinkObserver_LinkPlayController", "slot = " + getSlot() + " linkVideoStreamUpdate oldUlr = " + getCurrentAddr());
                    break;
                case 2:
                    player.switchUrl(addr, 0, 0);
                    Logger.infoRecord(true, "BaseLinkObserver_LinkPlayController", "slot = " + getSlot() + " linkVideoStreamUpdate_VideoPlayerSwitchUrl = " + addr);
                    Logger.infoRecord(true, "BaseLinkObserver_LinkPlayController", "slot = " + getSlot() + " linkVideoStreamUpdate oldUlr = " + getCurrentAddr());
                    break;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Ties the player to the TextureView's lifetime. A new texture creates the surface and starts
     * play if the model has an address; destruction detaches and releases the surface.
     */
    public class SurfaceTextureHandler implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            if (surfaceTexture != null) {
                // The surface is stored before startPlay so createPlayer picks it up. An existing
                // player is pointed at it directly, and startPlay(false) does nothing if that
                // player is already playing.
                surface = new Surface(surfaceTexture);
                if (linkModel != null && !TextUtils.isEmpty(linkModel.addr)) {
                    if (player != null) {
                        player.setDisplay(surface);
                    }
                    startPlay(false);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (player != null) {
                player.setDisplay((Surface) null);
            }
            if (LinkPlayController.this.surface != null) {
                LinkPlayController.this.surface.release();
                LinkPlayController.this.surface = null;
            }
            // Returning true lets the TextureView release the SurfaceTexture itself once this
            // callback returns.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }
}
