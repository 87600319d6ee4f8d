/*
 * Plays one live stream into a cached Surface, and restarts or tears down playback as receiver
 * calls, surface events and player events arrive. showReceiverMessage stores the URL first, then
 * setReceiverVisible lazily builds a VideoPlayer and starts it. PlaySurfaceListener supplies or
 * drops the Surface the player draws on. Some player event codes arm a 90-second CountDownTimer
 * whose finish releases the player, and one code cancels it and reports the video size to the
 * window view. All of this state lives in the presenter's fields, which the inner listener shares.
 */
package com.quavatro.cyvozo.business.room.roompk.presenter;

import android.graphics.SurfaceTexture;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.roompk.contract.PkWindowContract;
import com.quavatro.cyvozo.business.room.roompk.ui.RoomPkWindowPlayView;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;

import rx.subscriptions.CompositeSubscription;

public class PkPlayPresenter implements PkWindowContract.PkReceiverView, VideoEvent.EventListener {

    private VideoPlayer videoPlayer;
    private String streamUrl;
    /**
     * Set to false when event 6 arrives and restored to true by cancelTimer.
     */
    private boolean autoPlay = true;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Holds at most one countdown, because startRetryTimer cancels any previous timer before
     * replacing it.
     */
    private CountDownTimer retryTimer;
    private RoomPkWindowPlayView pkWindowPlayView;
    /**
     * Wraps the TextureView's SurfaceTexture and is null until the texture is available and again
     * after it is destroyed. New players bind their display from it.
     */
    private Surface surface;

    public PkPlayPresenter(RoomPkWindowPlayView textureView) {
        this.pkWindowPlayView = textureView;
    }

    @Override
    public void showReceiverMessage(String url) {
        this.streamUrl = url;

    }

    @Override
    public void setReceiverVisible(boolean playing) {

        // Needs a non-empty URL, plus one of: nothing is playing, a restart is asked for, or a
        // Surface exists. For example, a call with playing=false while playing and with no surface
        // does nothing, and a call with playing=true while playing releases and rebuilds the
        // player.
        if ((!isPlaying() || playing || this.surface != null) && !TextUtils.isEmpty(this.streamUrl)) {

            if (isPlaying() && playing) {
                releasePlayer();
            }
            createPlayer();
            // If a player still exists (playing=false with a surface), createPlayer does nothing,
            // so the stream is set and started again on that same instance.
            videoPlayer.setStreamUrl(this.streamUrl, false);
            videoPlayer.start();
        }
    }

    public boolean isPlaying() {
        return (this.videoPlayer != null && this.videoPlayer.isPlaying());
    }

    /**
     * Releases the player and drops the timer, which also resets autoPlay. The URL and surface are
     * kept, so a later setReceiverVisible can restart playback.
     */
    public void stopPlay() {
        releasePlayer();
        cancelTimer();
    }

    @Override
    public void onReceiverReset() {
        // Also empties the subscriptions. clear() keeps the composite usable for later additions,
        // unlike unsubscribe().
        stopPlay();
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    /**
     * Besides cancelling, restores autoPlay to true. stopRetryTimer cancels without touching it.
     */
    private void cancelTimer() {
        this.autoPlay = true;
        if (this.retryTimer != null) {
            this.retryTimer.cancel();
            this.retryTimer = null;
        }
    }

    /**
     * Runs when the 90-second timer finishes. It only releases the player and does not start a new
     * one.
     */
    public void onRetryTimeout() {
        releasePlayer();
    }

    private void releasePlayer() {
        // Stops the player only if it is playing, then always releases and nulls it, so
        // createPlayer builds a fresh instance next time.
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.stop();
            }
            videoPlayer.release();
            videoPlayer = null;
        }
    }


    private void createPlayer() {
        if (videoPlayer == null) {
            videoPlayer = new VideoPlayer(ResourceUtils.getContext());
            // The display is reset to null before the cached surface is bound. That surface is
            // itself null until the texture is available, and onSurfaceTextureAvailable attaches
            // it later.
            videoPlayer.setDisplay((Surface) null);
            videoPlayer.setDisplay(surface);
            videoPlayer.setEventListener(this);
            videoPlayer.setStreamType(VideoPlayer.PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);
        }

    }


    @Override
    public void onVideoEvent(int eventCode) {

        // Codes 3, 4, 5 and 110 all re-arm the retry timer. Code 6 stops it and forwards the video
        // size. Any other code is ignored.
        switch (eventCode) {
            case 3:
                startRetryTimer();
                break;
            case 4:
                startRetryTimer();
                break;
            case 5:
                startRetryTimer();
                break;
            case 6:
                this.autoPlay = false;

                if (this.pkWindowPlayView != null && this.videoPlayer != null) {
                    // The size is read from the underlying ijkMediaPlayer, guarded by the null
                    // check above because the player can already be released.
                    int width = this.videoPlayer.ijkMediaPlayer.getVideoWidth();
                    int height = this.videoPlayer.ijkMediaPlayer.getVideoHeight();
                    pkWindowPlayView.onVideoSizeChanged(width, height);
                }
                stopRetryTimer();
                break;
            case 110:
                startRetryTimer();
                break;
            default:
                break;
        }
    }

    private void startRetryTimer() {
        if (this.retryTimer != null) {
            this.retryTimer.cancel();
        }
        // Runs 90,000 ms with 1,000 ms ticks. onTick is empty, so only onFinish has an effect.
        this.retryTimer = new CountDownTimer(90000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                PkPlayPresenter.this.onRetryTimeout();
            }
        };
        this.retryTimer.start();
    }

    private void stopRetryTimer() {
        if (this.retryTimer != null) {
            this.retryTimer.cancel();
            this.retryTimer = null;
        }
    }


    /**
     * Non-static, so it reads and writes the presenter's surface, streamUrl and videoPlayer. The
     * presenter's surface is assigned only here.
     */
    public class PlaySurfaceListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

            if (surfaceTexture != null) {
                //缓存surface
                surface = new Surface(surfaceTexture);
                if (!TextUtils.isEmpty(streamUrl)) {
                    if (videoPlayer != null) {
                        videoPlayer.setDisplay(surface);
                    }
                    // Because surface is now non-null, the condition in setReceiverVisible always
                    // passes once a URL is set. A missing player is created with this surface, and
                    // an existing one is restarted on it.
                    setReceiverVisible(false);
                }
            }

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The cached Surface is released and cleared. Returning true lets the TextureView
            // release the SurfaceTexture itself.
            if (null != PkPlayPresenter.this.surface) {
                PkPlayPresenter.this.surface.release();
            }
            PkPlayPresenter.this.surface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }


}
