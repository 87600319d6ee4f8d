/*
 * Drives one live-room video player: it creates a VideoPlayer or takes a preloaded one, attaches
 * it to the TextureView's Surface, plays the LiveModel's stream address, and sizes or animates the
 * control layout around the video. Player event codes, dispatcher messages and EventBus events all
 * feed the same shared state (videoPlayer, surface, videoOpened, surfaceReady, stalled) and call
 * into stop(), which starts playback, or release(), which tears the player down. The constructor
 * registers listeners that start2() must later remove. setLiveModel and setTextureView have to run
 * before playback starts, because stop() reads liveModel and the first-frame path sets the
 * texture's alpha.
 */
package com.quavatro.cyvozo.business.room.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.ui.density.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.LivePlayerLauncher;
import com.quavatro.cyvozo.business.room.RoomConfig;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomNetManager;
import com.quavatro.cyvozo.business.room.util.RoomChangePerf;
import com.quavatro.cyvozo.business.room.sdkstream.checks.StreamActionChecker;
import com.quavatro.cyvozo.business.room.ui.fragment.LiveRoomView;
import com.quavatro.cyvozo.business.room.ui.params.ViewFlags;
import com.quavatro.cyvozo.business.room.widget.RoomSurfaceControlLayout;
import com.quavatro.cyvozo.business.user.account.browse.BrowseHistoryRepository;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.event.EnableEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.event.StreamSwitchEvent;
import com.quavatro.cyvozo.mechanism.log.LiveTrackReporter;
import com.quavatro.cyvozo.mechanism.log.RoomDurationTimer;
import com.quavatro.cyvozo.mechanism.log.model.PlayerOpenInfoModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class RoomPlayerController2 implements RoomPlayerController, LiveRoomView.LiveRoomViewPlayerCallback {
    private Activity activity;

    /**
     * Undoes the constructor. It removes the three dispatcher listeners and the EventBus
     * registration, drops every pending Handler task (timeout, browse history and any posted
     * open-info report), then tears down the player.
     */
    @Override
    public void start2() {
        this.eventRegistrar.unregister();
        EventBus.getDefault().unregister(this);
        this.handler.removeCallbacksAndMessages(null);
        release();
    }

    /**
     * Applied to each address result from requestSwitchUrl. It is static and reaches the player
     * only through a WeakReference, so an outstanding network request holds neither this
     * controller nor the player in memory. If the player has been collected before the answer
     * arrives, the result is dropped.
     */
    private static class SwitchUrlAction implements Action1 {
        private WeakReference<VideoPlayer> playerRef;

        @Override
        public void call(Object obj) {
            applySwitchUrl((RoomNetManager.LiveAddrResult) obj);
        }

        SwitchUrlAction(VideoPlayer videoPlayer) {
            this.playerRef = new WeakReference<>(videoPlayer);
        }

        /**
         * Only a successful result reaches the player. A null or failed result, or a cleared
         * reference, does nothing. An exception from the player is printed and swallowed, so it
         * does not propagate into the Rx chain.
         */
        public void applySwitchUrl(RoomNetManager.LiveAddrResult rsp) {
            if (this.playerRef != null && this.playerRef.get() != null) {
                VideoPlayer mVideoPlayer = this.playerRef.get();
                if (mVideoPlayer == null || rsp == null || !rsp.success) {
                    return;
                }
                String msg = rsp.getResult();
                try {
                    mVideoPlayer.setSwitchUrlMessage(msg);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Keeps the dispatcher listeners in final fields, so unregister() passes the same instances
     * that register() added.
     */
    private class EventRegistrar {
        private final MessageListener callListener;
        private final MessageListener closeListener;

        private EventRegistrar() {
            // Message 3050 tears the player down unconditionally. When a call starts, isPhoning is
            // set only while in a room, but the player is released either way. When a call ends,
            // playback is restored only when still in a room; clearing isPhoning first lets
            // restorePlayback attach the surface again.
            this.closeListener = (what, arg1, arg2, dataobj) -> RoomPlayerController2.this.release();
            // 3030 / 3031: a phone call starts / ends
            this.callListener = (what, arg1, arg2, dataobj) -> {
                switch (what) {
                    case 3030:
                        if (RoomManager.ins().isInRoom) {
                            RoomManager.ins().isPhoning = true;
                        }
                        RoomPlayerController2.this.release();
                        return;
                    case 3031:
                        if (RoomManager.ins().isInRoom) {
                            RoomManager.ins().isPhoning = false;
                            RoomPlayerController2.this.restorePlayback();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            };
        }

        /**
         * Called once from the constructor. Each code must be paired with the same listener in
         * unregister().
         */
        private void register() {
            MessageDispatcher.getInstance().register(3030, this.callListener);
            MessageDispatcher.getInstance().register(3031, this.callListener);
            MessageDispatcher.getInstance().register(3050, this.closeListener);
        }

        private void unregister() {
            MessageDispatcher.getInstance().unregister(3030, this.callListener);
            MessageDispatcher.getInstance().unregister(3031, this.callListener);
            MessageDispatcher.getInstance().unregister(3050, this.closeListener);
        }
    }

    /**
     * Every event code is forwarded to the room view with the current portrait flag after the
     * cases below update local state. Nothing at all happens while the player or the room view is
     * missing.
     */
    private class PlayerEventListener implements VideoEvent.EventListener {
        private PlayerEventListener() {
        }

        @Override
        public void onVideoEvent(int eventCode) {
            if (RoomPlayerController2.this.videoPlayer != null && RoomPlayerController2.this.roomFragment != null) {
                switch (eventCode) {
                    // Codes 3, 4 and 110 clear the stall flag and code 6 sets it. While the flag
                    // is set, the ten-second timeout task skips its report.
                    case 3:
                    case 4:
                    case 110:
                        RoomPlayerController2.this.stalled = false;
                        break;
                    case 6:
                        RoomPlayerController2.this.stalled = true;
                        break;
                    // Restarts the same player object with reset() and then start() instead of
                    // building a new one.
                    case 19:
                        RoomPlayerController2.this.stalled = false;
                        if (RoomPlayerController2.this.videoPlayer != null) {
                            RoomPlayerController2.this.videoPlayer.reset();
                            RoomPlayerController2.this.videoPlayer.start();
                            break;
                        }
                        break;
                    // Code 502 asks the server for a new address; requestSwitchUrl decides when
                    // the request is skipped.
                    case 502:
                        RoomPlayerController2.this.requestSwitchUrl();
                        break;
                    // Code 602 stores the decoded size for refresh() and sets videoOpened before
                    // calling setDisplayMode(1), which is ignored until that flag is true. The
                    // open info is reported here only if a surface already exists; otherwise
                    // onSurfaceTextureAvailable reports it.
                    case 602:
                        RoomChangePerf.logCost();
                        RoomPlayerController2.this.videoWidth = RoomPlayerController2.this.videoPlayer.ijkMediaPlayer.getVideoWidth();
                        RoomPlayerController2.this.videoHeight = RoomPlayerController2.this.videoPlayer.ijkMediaPlayer.getVideoHeight();
                        RoomPlayerController2.this.videoOpened = true;
                        RoomPlayerController2.this.refresh();
                        RoomPlayerController2.this.setDisplayMode(1);
                        if (RoomPlayerController2.this.surfaceReady) {
                            RoomPlayerController2.this.requestOpenInfo();
                            break;
                        }
                        break;
                }
                RoomPlayerController2.this.roomFragment.setPlayerState(eventCode, RoomPlayerController2.this.portrait);
            }
        }
    }

    /**
     * Listener for the TextureView. It is installed by setTextureView and installed again by
     * applyLayout after every layout animation.
     */
    private class SurfaceCallback implements TextureView.SurfaceTextureListener {
        private SurfaceCallback() {
        }

        /**
         * Wraps the new texture in a Surface, makes sure a player exists and attaches it. If the
         * first frame already arrived (videoOpened) while no surface was ready, the texture is
         * shown and the open report is sent here. This mirrors the surfaceReady check on code 602,
         * so each case is reported from exactly one of the two paths, and it is why surfaceReady
         * is set only after the check. Once the enter animation is done, stop() starts the stream,
         * and a muted start applies setAudioFade(2).
         */
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
            if (surfaceTexture != null) {
                RoomPlayerController2.this.surface = new Surface(surfaceTexture);
                RoomPlayerController2.this.createPlayer();
                if (RoomPlayerController2.this.videoPlayer != null) {
                    RoomPlayerController2.this.videoPlayer.setDisplay(RoomPlayerController2.this.surface);
                }
                if (RoomPlayerController2.this.videoOpened) {
                    RoomPlayerController2.this.setDisplayMode(1);
                    if (!RoomPlayerController2.this.surfaceReady) {
                        RoomPlayerController2.this.requestOpenInfo();
                    }
                }
                RoomPlayerController2.this.surfaceReady = true;
                if (RoomPlayerController2.this.enterAnimationDone) {
                    RoomPlayerController2.this.stop();
                }
                if (RoomPlayerController2.this.startMuted && RoomPlayerController2.this.videoPlayer != null) {
                    RoomPlayerController2.this.videoPlayer.setAudioFade(2);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        /**
         * Detaches the player before releasing the Surface, so the player is not left holding a
         * released surface. Returning true lets the TextureView release the SurfaceTexture itself.
         * The player is not stopped here.
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (RoomPlayerController2.this.videoPlayer != null) {
                RoomPlayerController2.this.videoPlayer.setDisplay((Surface) null);
            }
            if (RoomPlayerController2.this.surface != null) {
                RoomPlayerController2.this.surface.release();
            }
            RoomPlayerController2.this.surface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }

    /**
     * Same teardown as release(), but it also hides the control layout and leaves videoOpened,
     * stalled and the room view untouched.
     */
    @Override
    public void reset() {
        if (this.videoPlayer != null) {
            this.videoPlayer.setDisplay((Surface) null);
            this.videoPlayer.stop();
            this.videoPlayer.release();
            this.videoPlayer = null;
        }
        this.controlLayout.setVisibility(View.GONE);
    }

    /**
     * Starts playback. It creates a player if none exists, loads the LiveModel's stream address
     * and starts it unless it is already playing. optimal becomes true only when liveModel.optimal
     * is 0. With an empty address the player is still created and bound to the room view, but it
     * is not started. liveModel is read without a null check, so setLiveModel must come first.
     */
    @Override
    public void stop() {
        createPlayer();
        this.streamUrl = this.liveModel.stream_addr;
        this.optimal = this.liveModel.optimal == 0;
        if (!TextUtils.isEmpty(this.streamUrl)) {
            this.videoPlayer.setStreamUrl(this.streamUrl, this.optimal);
            if (!this.videoPlayer.isPlaying()) {
                this.videoPlayer.start();
                startTimeoutTimer();
            }
        }
        if (this.roomFragment != null) {
            this.roomFragment.bindPlayer(this.videoPlayer);
        }
    }

    /**
     * The scale animation currently running, if any, kept so that animateLayout can cancel it
     * before starting another.
     */
    private AnimatorSet enterAnimator;
    /**
     * Shared by the timeout, browse-history and open-info tasks; start2 clears all of them at
     * once.
     */
    private Handler handler = new Handler();
    private LiveModel liveModel = null;
    private VideoPlayer videoPlayer = null;
    /**
     * Set once a SurfaceTexture has arrived. It decides which of the two first-frame paths sends
     * the open report.
     */
    private boolean surfaceReady = false;
    private int videoWidth;
    private int videoHeight;
    private Surface surface;
    private boolean quickOpen = false;
    /**
     * True after player code 602, or when a preloaded player already has its first frame;
     * release() clears it. setDisplayMode(1) does nothing while it is false.
     */
    private boolean videoOpened = false;
    /**
     * Reset by setLiveModel, so startTimeoutTimer arms the timeout only on the first start for
     * each model.
     */
    private boolean firstPlay = true;
    private LiveRoomView roomFragment;
    private RoomSurfaceControlLayout controlLayout;
    /**
     * Set when an EnableEvent disables playback. The next enabling event restarts the player only
     * if this flag is set.
     */
    private boolean resumePending = false;
    /**
     * True from a quick open until the next open report, which is then sent flagged as quick.
     */
    private boolean quickOpenPending = false;
    /**
     * Set by player code 6 and cleared by several other codes. While it is set, the timeout task
     * sends nothing.
     */
    private boolean stalled = false;
    /**
     * Created lazily by the first open report and then kept, so its server and detail values take
     * precedence over a later argument in reportOpenInfo.
     */
    private PlayerOpenInfoModel openInfo = null;
    private String streamUrl = null;
    private boolean optimal = false;
    /**
     * Flags written by the setters below. A muted start applies setAudioFade(2) when the surface
     * arrives, portrait chooses the wide-stream layout and is passed with each player event, and
     * enterAnimationDone lets a new surface or a return to the foreground start playback.
     */
    private boolean startMuted = false;
    private boolean portrait = true;
    private boolean enterAnimationDone = false;
    /**
     * Runs ten seconds after the first start unless reportOpen cancels it first. It then reports
     * status 1 with no open info, but only when no stall is flagged.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            RoomPlayerController2.this.handler.removeCallbacks(RoomPlayerController2.this.timeoutTask);
            if (!RoomPlayerController2.this.stalled) {
                RoomPlayerController2.this.reportOpenInfo(null, 1, false);
            }
        }
    };
    /**
     * Posted ten seconds after an open report. It saves the current model's creator to the browse
     * history when there is one.
     */
    private Runnable browseHistoryTask = new Runnable() {
        @Override
        public void run() {
            RoomPlayerController2.this.handler.removeCallbacks(RoomPlayerController2.this.browseHistoryTask);
            if (RoomPlayerController2.this.liveModel != null && RoomPlayerController2.this.liveModel.creator != null) {
                BrowseHistoryRepository.getInstance().syncUserAndSave(RoomPlayerController2.this.liveModel.creator).subscribe(new DefaultSubscriber("recordBrowseHistory.run()"));
            }
        }
    };
    /**
     * Set by setVideoSize. 0 means unset, and refresh() then falls back to the screen or
     * content-view size.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Read once at construction and used as the downward shift for multi-live and PK layouts.
     */
    private int statusBarHeight = com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils.getStatusBarHeight(ResourceUtils.getApplication());
    /**
     * Field initializers run before the constructor body, so both listeners exist by the time
     * register() is called.
     */
    private final EventRegistrar eventRegistrar = new EventRegistrar();

    /**
     * Registers with the dispatcher and EventBus at once, so every instance needs a later start2()
     * to remove those registrations.
     */
    public RoomPlayerController2(Activity context) {
        this.activity = context;
        this.eventRegistrar.register();
        EventBus.getDefault().register(this);
    }

    /**
     * Resets firstPlay so that the timeout is armed again for the new model. The Java assert is
     * skipped unless assertions are enabled.
     */
    @Override
    public void setLiveModel(LiveModel model) {
        assert model != null;
        Logger.error("createFragment setLiveModel");
        this.liveModel = model;
        this.firstPlay = true;
    }

    /**
     * Each call installs a fresh SurfaceCallback. The player gets its display through that
     * callback's surface setup.
     */
    @Override
    public void setTextureView(TextureView view) {
        this.textureView = view;
        this.textureView.setSurfaceTextureListener(new SurfaceCallback());
    }

    @Override
    public void setControlLayout(RoomSurfaceControlLayout layout) {
        this.controlLayout = layout;
    }

    /**
     * Stores the room view and passes this controller to it through sendGift2.
     */
    @Override
    public void setFragmentListener(LiveRoomView fragment) {
        this.roomFragment = fragment;
        this.roomFragment.sendGift2(this);
    }

    @Override
    public void setMuted(boolean isStartWithMute) {
        this.startMuted = isStartWithMute;
    }

    @Override
    public void setPaused(boolean enterAnimationComplete) {
        this.enterAnimationDone = enterAnimationComplete;
    }

    @Override
    public void setAudioOnly(boolean isPortrait) {
        this.portrait = isPortrait;
    }

    @Override
    public void setVideoSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /**
     * Chooses between a preloaded player and a new one. With quickOpen true, the player is taken
     * from LivePlayerLauncher and quickOpenPending flags the next open report. If no player
     * results (none was taken, or quickOpen is false and none existed), startPlayer() builds one.
     * Any player that is present goes through openQuick().
     */
    @Override
    public void setFullScreen(boolean quickOpen) {
        this.quickOpen = quickOpen;
        if (quickOpen) {
            this.quickOpenPending = true;
            this.videoPlayer = LivePlayerLauncher.takePlayer();
        }
        if (this.videoPlayer == null) {
            startPlayer();
        } else {
            openQuick();
        }
    }

    /**
     * Restarts the stream only after the enter animation has finished, and unmutes a quick-opened
     * player.
     */
    @Override
    public void onEnterForeground() {
        if (this.enterAnimationDone) {
            restorePlayback();
        }
        if (this.quickOpen && this.videoPlayer != null) {
            this.videoPlayer.setAudioMute(false);
        }
    }

    /**
     * Detaches the display only while the player is playing. The player is not stopped, and
     * restorePlayback later reattaches the surface.
     */
    @Override
    public void onEnterBackground() {
        if (this.videoPlayer != null && this.videoPlayer.isPlaying()) {
            this.videoPlayer.setDisplay((SurfaceHolder) null);
        }
    }

    /**
     * Starts the stream and reattaches the stored surface. During a phone call the surface is left
     * detached.
     */
    public void restorePlayback() {
        stop();
        if (this.videoPlayer != null && this.surface != null && !RoomManager.ins().isPhoning) {
            this.videoPlayer.setDisplay(this.surface);
        }
    }

    /**
     * Tears down the player and clears videoOpened and stalled, so the next stop() builds a new
     * player and a new code 602 is needed before setDisplayMode(1) takes effect. The room view is
     * notified even when there was no player.
     */
    @Override
    public void release() {
        this.videoOpened = false;
        this.stalled = false;
        if (this.videoPlayer != null) {
            this.videoPlayer.setDisplay((Surface) null);
            this.videoPlayer.stop();
            this.videoPlayer.release();
            this.videoPlayer = null;
        }
        if (this.roomFragment != null) {
            this.roomFragment.onPlayerReleased();
        }
    }

    private void startPlayer() {
        stop();
    }

    /**
     * Adopts an existing player. videoOpened follows whether its first frame is already ready, the
     * stored surface (possibly still null) is attached, and a new listener routes its events here.
     * stop() then reuses the player, because createPlayer leaves a non-null player alone, and
     * starts it only if it is not already playing.
     */
    private void openQuick() {
        this.videoOpened = LivePlayerLauncher.isFirstFrameReady();
        this.videoPlayer.setDisplay(this.surface);
        this.videoPlayer.setEventListener(new PlayerEventListener());
        stop();
    }

    /**
     * Builds a player only when none exists and has no effect on an existing one. The surface may
     * still be null at this point; onSurfaceTextureAvailable attaches the real one later.
     */
    private void createPlayer() {
        if (this.videoPlayer == null) {
            this.videoPlayer = new VideoPlayer(ResourceUtils.getContext(), 0, 1L);
            this.videoPlayer.setDisplay((Surface) null);
            this.videoPlayer.setDisplay(this.surface);
            this.videoPlayer.setEventListener(new PlayerEventListener());
            this.videoPlayer.setStreamType(VideoPlayer.PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);
        }
    }

    /**
     * Uses the mode as the texture's alpha, so 0 hides the video and 1 shows it. Mode 1 is ignored
     * until videoOpened is true.
     */
    @Override
    public void setDisplayMode(int mode) {
        if (mode != 1 || this.videoOpened) {
            this.textureView.setAlpha((float) mode);
        }
    }

    private TextureView textureView;

    /**
     * Resizes the control layout to the decoded video. It does nothing until every part is present
     * and code 602 has set the video size. A model with rotate 1 is laid out as a wide stream. The
     * size falls back in steps: screenWidth 0 uses the screen width, and screenHeight 0 uses the
     * content view's height, or the screen height if that is also 0.
     */
    @Override
    public void refresh() {
        boolean wideScreen = false;
        if (this.controlLayout != null && this.videoPlayer != null && this.roomFragment != null && this.liveModel != null && this.videoWidth != 0 && this.videoHeight != 0 && this.controlLayout.getLayoutParams() != null) {
            if (this.liveModel.rotate == 1) {
                wideScreen = true;
            }
            int restoreWidth = this.screenWidth == 0 ? ResourceUtils.getScreenSize().getWidth() : this.screenWidth;
            int restoreHeight = this.screenHeight == 0 ? this.activity.findViewById(android.R.id.content).getHeight() : this.screenHeight;
            if (restoreHeight == 0) {
                restoreHeight = ResourceUtils.getScreenSize().getHeight();
            }
            if (wideScreen) {
                layoutWide(restoreWidth, restoreHeight);
            } else {
                layoutPortrait(restoreWidth, restoreHeight);
            }
        }
    }

    /**
     * When portrait is false, the layout fills the given area. When portrait is true, it is full
     * width with a 16:9 height computed by integer division: 1080 wide gives 1080 / 16 = 67, times
     * 9 = 603 rather than 607.5.
     */
    private void layoutWide(int restoreWidth, int restoreHeight) {
        FrameLayout.LayoutParams params;
        if (!this.portrait) {
            params = (FrameLayout.LayoutParams) this.controlLayout.getLayoutParams();
            params.width = restoreWidth;
            params.height = restoreHeight;
            this.controlLayout.setRealHW(restoreWidth, restoreHeight, this.videoWidth, this.videoHeight);
            return;
        }
        // Portrait device: show the wide stream as a centered 16:9 box
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) this.controlLayout.getLayoutParams();
        params2.width = restoreWidth;
        params2.height = (restoreWidth / 16) * 9;
        params2.gravity = Gravity.CENTER;
        this.controlLayout.setRealHW(restoreWidth, (restoreWidth / 16) * 9, this.videoWidth, this.videoHeight);
    }

    /**
     * Full-area layout pinned top-left for a non-wide stream. A multi-live model is shifted down
     * by the status bar height. If the room view reports the player paused, the layout is animated
     * to the side tile instead, passing the room view's video height minus the current vertical
     * shift (for example 600 - 72 = 528). A height of 0 keeps the params set above without calling
     * setRealHW.
     */
    private void layoutPortrait(int restoreWidth, int restoreHeight) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.controlLayout.getLayoutParams();
        params.width = restoreWidth;
        params.height = restoreHeight;
        params.gravity = Gravity.NO_GRAVITY;
        params.topMargin = 0;
        int fixWidth = this.roomFragment.getScreenWidth();
        boolean fixTop = this.liveModel.isMultiLive();
        if (fixTop) {
            this.controlLayout.setTranslationY((float) this.statusBarHeight);
        }
        if (this.roomFragment.isPlayerPaused()) {
            int adTop = this.roomFragment.getVideoHeight();
            if (adTop != 0) {
                int oldTop = (int) this.controlLayout.getTranslationY();
                animateToSide(this.roomFragment.isPlayingAd(), adTop - oldTop);
                return;
            }
            return;
        }
        this.controlLayout.setRealHW(fixWidth, restoreWidth, restoreHeight, this.videoWidth, this.videoHeight);
    }

    /**
     * Shrinks the layout to a side tile: half the screen width minus a divider, with a height four
     * thirds of that width. With screenWidth 1080 and a divider that converts to 6 px, width =
     * (1080 - 6) / 2 = 537 and height = 537 * 1.3333334, truncated to 716. The oldTop argument
     * becomes the target top margin. During PK the status bar shift is applied again.
     */
    public void animateToSide(boolean playingAd, int oldTop) {
        if (this.videoPlayer != null && this.controlLayout != null && this.controlLayout.getLayoutParams() != null) {
            int divide = DensityUtils.dip2px(this.activity, 2.0f);
            int width = (this.screenWidth - divide) / 2;
            int height = (int) ((this.screenWidth - divide) / 2 * 1.3333333730697632);
            animateLayout(width, height, oldTop, playingAd);
            if (RoomConfig.isInPk() && this.controlLayout != null) {
                this.controlLayout.setTranslationY((float) this.statusBarHeight);
            }
        }
    }

    /**
     * Animates back to the full size given by setVideoSize with top 0, which selects the second
     * scale branch in animateLayout.
     */
    public void resetLayout() {
        if (this.videoPlayer != null && this.controlLayout != null && this.controlLayout.getLayoutParams() != null) {
            animateLayout(this.screenWidth, this.screenHeight, 0, false);
        }
    }

    @Override
    public VideoPlayer getVideoPlayer() {
        return this.videoPlayer;
    }

    /**
     * Animates by scaling the view and writes the real size in applyLayout only when the animation
     * ends, after resetting the scale to 1 so the new size is not also scaled. With a non-zero top
     * the scale runs from 1 to target over current (for example 537 / 1080 ≈ 0.497); with top 0 it
     * runs from current over target up to 1. The pivot is the right edge while an ad plays,
     * otherwise the left edge, and vertically half the target height plus top.
     */
    private void animateLayout(int width, int height, int top, boolean playingAd) {
        if (this.videoPlayer != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.controlLayout.getLayoutParams();
            if (!playingAd) {
                // An ad pins the tile to the right and the pivot is the right edge.
                params.gravity = Gravity.TOP;
            } else {
                params.gravity = Gravity.TOP | Gravity.RIGHT;
            }
            this.controlLayout.setPivotX(playingAd ? (float) this.screenWidth : 0.0f);
            this.controlLayout.setPivotY((float) ((height / 2) + top));
            ObjectAnimator wAnim = null;
            ObjectAnimator hAnim = null;
            if (top != 0) {
                wAnim = ObjectAnimator.ofFloat(this.controlLayout, "scaleX", new float[]{1.0f, (((float) width) * 1.0f) / ((float) params.width) * 1.0f});
                hAnim = ObjectAnimator.ofFloat(this.controlLayout, "scaleY", new float[]{1.0f, (((float) height) * 1.0f) / ((float) params.height) * 1.0f});
            } else {
                wAnim = ObjectAnimator.ofFloat(this.controlLayout, "scaleX", new float[]{(((float) params.width) * 1.0f) / ((float) width) * 1.0f, 1.0f});
                hAnim = ObjectAnimator.ofFloat(this.controlLayout, "scaleY", new float[]{(((float) params.height) * 1.0f) / ((float) height) * 1.0f, 1.0f});
            }
            // A running animation is cancelled without its end listener before a new set
            // starts.
            if (this.enterAnimator != null) {
                this.enterAnimator.removeAllListeners();
                this.enterAnimator.cancel();
            }
            this.enterAnimator = new AnimatorSet();
            this.enterAnimator.playTogether(new Animator[]{wAnim, hAnim});
            this.enterAnimator.setDuration(300);
            this.enterAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    RoomPlayerController2.this.controlLayout.setScaleX(1.0f);
                    RoomPlayerController2.this.controlLayout.setScaleY(1.0f);
                    RoomPlayerController2.this.applyLayout(width, height, top);
                }
            });
            this.enterAnimator.start();
        }
    }

    /**
     * Writes the final layout after an animation. showType is 3 for a multi-live model and 0
     * otherwise. The array is filled as {height, width} and read as [1], [0], so setRealHW still
     * receives the width before the height; without a player both values are 0. A new
     * SurfaceCallback is installed on the texture each time.
     */
    private void applyLayout(int width, int height, int top) {
        int showType = 0;
        if (this.liveModel != null && this.liveModel.isMultiLive()) {
            showType = 3;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.controlLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        params.topMargin = top;
        this.controlLayout.setLayoutParams(params);
        int[] videoWthHgt = {0, 0};
        if (this.videoPlayer != null) {
            videoWthHgt = new int[]{this.videoPlayer.ijkMediaPlayer.getVideoHeight(), this.videoPlayer.ijkMediaPlayer.getVideoWidth()};
        }
        this.controlLayout.setRealHW(showType, width, height, videoWthHgt[1], videoWthHgt[0]);
        this.textureView.setSurfaceTextureListener(new SurfaceCallback());
    }

    /**
     * Switches only when the URL is non-empty, differs from the current one and a player exists,
     * reusing that player through reset, set and start. The URL is stored before the player calls,
     * so a repeated call with the same URL is ignored even if those calls threw.
     */
    @Override
    public void onUrlChanged(String url) {
        if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, this.streamUrl) && this.videoPlayer != null) {
            try {
                this.streamUrl = url;
                this.videoPlayer.reset();
                this.videoPlayer.setStreamUrl(this.streamUrl, this.optimal);
                this.videoPlayer.start();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Decoded stream size from the player, or 0 without one. getVideoWidth and getVideoHeightValue
     * instead return the control layout's measured size.
     */
    @Override
    public int getPlayerWidth() {
        return this.videoPlayer == null ? 0 : this.videoPlayer.ijkMediaPlayer.getVideoWidth();
    }

    @Override
    public int getPlayerHeight() {
        return this.videoPlayer == null ? 0 : this.videoPlayer.ijkMediaPlayer.getVideoHeight();
    }

    /**
     * Stays 0 until the layout has been measured.
     */
    @Override
    public int getVideoWidth() {
        return this.controlLayout == null ? 0 : this.controlLayout.getMeasuredWidth();
    }

    @Override
    public int getVideoHeightValue() {
        return this.controlLayout == null ? 0 : this.controlLayout.getMeasuredHeight();
    }

    /**
     * In PK, shifts the layout below the status bar unless the room view reports the player
     * paused.
     */
    @Override
    public void onSurfaceCreated() {
        if (RoomConfig.isInPk() && this.controlLayout != null && this.roomFragment != null && !this.roomFragment.isPlayerPaused()) {
            Logger.error("createFragment onPKStart");
            this.controlLayout.setTranslationY((float) this.statusBarHeight);
        }
    }

    /**
     * Animates back to full size and removes the PK shift.
     */
    @Override
    public void onSurfaceDestroyed() {
        resetLayout();
        if (RoomConfig.isInPk() && this.controlLayout != null) {
            this.controlLayout.setTranslationY(0.0f);
        }
    }

    /**
     * oldTop is passed on as the side tile's top margin.
     */
    @Override
    public void onStateChanged(boolean playingAd, int oldTop) {
        animateToSide(playingAd, oldTop);
    }

    /**
     * Arms the ten-second timeout and records the room enter time only on the first start after
     * setLiveModel. Later restarts, after a call or from the background, leave both untouched.
     */
    private void startTimeoutTimer() {
        if (this.firstPlay) {
            this.firstPlay = false;
            this.handler.removeCallbacks(this.timeoutTask);
            RoomManager.ins().setEnterTime(System.currentTimeMillis());
            this.handler.postDelayed(this.timeoutTask, 10000L);
        }
    }

    /**
     * Server and detail are copied only when both are non-empty. Only the first report after a
     * quick open is flagged quick, because the flag is cleared right after it.
     */
    private void requestOpenInfo() {
        this.handler.post(() -> {
            if (RoomPlayerController2.this.liveModel != null) {
                if (RoomPlayerController2.this.openInfo == null) {
                    RoomPlayerController2.this.openInfo = new PlayerOpenInfoModel();
                }
                if (!(RoomPlayerController2.this.videoPlayer == null || TextUtils.isEmpty(RoomPlayerController2.this.videoPlayer.getCurIPString()) || TextUtils.isEmpty(RoomPlayerController2.this.videoPlayer.getPlayerOpenDetail()))) {
                    RoomPlayerController2.this.openInfo.setServer(RoomPlayerController2.this.videoPlayer.getCurIPString());
                    RoomPlayerController2.this.openInfo.setDetail_time(RoomPlayerController2.this.videoPlayer.getPlayerOpenDetail());
                }
                RoomPlayerController2.this.reportOpen(RoomPlayerController2.this.openInfo, RoomPlayerController2.this.quickOpenPending);
                if (RoomPlayerController2.this.quickOpenPending) {
                    RoomPlayerController2.this.quickOpenPending = false;
                }
            }
        });
    }

    /**
     * An open report cancels the pending timeout and schedules the browse-history save ten seconds
     * later.
     */
    private void reportOpen(PlayerOpenInfoModel openInfo2, boolean isQuickOpen) {
        // The delayed tasks are posted to a Handler bound to the thread that built this
        // controller, so they run there.
        this.handler.removeCallbacks(this.timeoutTask);
        reportOpenInfo(openInfo2, 0, isQuickOpen);
        this.handler.postDelayed(this.browseHistoryTask, 10000);
    }

    /**
     * Builds one player-open record. Values already in the stored openInfo take precedence, and
     * the argument only fills the empty ones; when called from reportOpen, the argument is that
     * same object. The detail string is parsed as JSON and its all_time field read, so
     * {"all_time":850} gives 850, while a missing string or a parse failure leaves 0. Quick opens
     * are sent as "1" and others as "2". liveModel's id is read directly, so a model must be set.
     */
    private void reportOpenInfo(PlayerOpenInfoModel openInfo2, int status, boolean isQuickOpen) {
        long durationTime = RoomDurationTimer.getInstance().getQuickOpenTime();
        String domain = "";
        String server = "";
        String detailTime = "";
        if (this.openInfo != null) {
            domain = this.openInfo.getDomain();
            server = this.openInfo.getServer();
            detailTime = this.openInfo.getDetail_time();
        }
        if (openInfo2 != null) {
            if (TextUtils.isEmpty(domain)) {
                domain = openInfo2.getDomain();
            }
            if (TextUtils.isEmpty(server)) {
                server = openInfo2.getServer();
            }
            if (TextUtils.isEmpty(detailTime)) {
                detailTime = openInfo2.getDetail_time();
            }
        }
        int allTime = 0;
        if (!TextUtils.isEmpty(detailTime)) {
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(detailTime);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (jObj != null) {
                try {
                    allTime = jObj.getInt("all_time");
                } catch (JSONException e2) {
                    ThrowableExtension.printStackTrace(e2);
                }
            }
        }
        LiveTrackReporter.reportPlayerOpen(status, this.liveModel.id, allTime, domain, server, this.liveModel.logFrom, "1", detailTime, isQuickOpen ? "1" : "2", durationTime);
    }

    // Only asks for a new stream address outside landscape mode and while no mic link is active
    private void requestSwitchUrl() {
        // Landscape mode or any linked mic blocks the request. Each result goes through a
        // SwitchUrlAction bound to the player present at the time of the request. roomFragment is
        // read without a check, so it must already be set.
        boolean linking = false;
        if (this.roomFragment.isLandscapeMode() || LinkStateManager.getInstance().getLinkMicCount() > 0) {
            linking = true;
        }
        if (this.liveModel != null && !linking) {
            RoomNetManager.requestLiveAddr(this.liveModel.stream_addr, this.liveModel.id, 2, null).doOnNext(new SwitchUrlAction(this.videoPlayer)).subscribe(new DefaultSubscriber("RoomFragment VideoEvent.PLYAER_SWITCH_URL_EVENT"));
        }
    }

    /**
     * greenrobot EventBus calls onEventMainThread handlers on the main thread. A stream action is
     * acted on only while a player exists, and requestSwitchUrl then applies its own checks.
     */
    public void onEventMainThread(StreamActionChecker action) {
        if (action.streamAction && this.videoPlayer != null) {
            requestSwitchUrl();
        }
    }

    /**
     * A disable only records that a resume is owed; the player is not paused here. A later enable
     * restarts it once, provided a player and a surface exist; otherwise the flag stays set for
     * the next enable.
     */
    public void onEventMainThread(EnableEvent enableEvent) {
        if (!enableEvent.getEnable()) {
            this.resumePending = true;
        } else if (this.resumePending && this.videoPlayer != null && this.surface != null) {
            this.resumePending = false;
            this.videoPlayer.start();
        }
    }

    /**
     * Ignored while comments are enabled in the room view. When enabled, the player switches to
     * the event's URL; when disabled, it switches back to the model's own stream address.
     * Exceptions from the player are printed and dropped.
     */
    public void onEventMainThread(StreamSwitchEvent event) {
        if (this.roomFragment != null && this.videoPlayer != null && !TextUtils.isEmpty(event.url) && !this.roomFragment.isCommentEnabled()) {
            try {
                if (event.enabled) {
                    this.videoPlayer.switchUrl(event.url, 0, 0L);
                } else {
                    this.videoPlayer.switchUrl(this.liveModel.stream_addr, 0, 1L, -1);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * With enabled set, the player is released and the activity finished. With visible set, the
     * player is only released. With neither, the stream starts again and the surface is reattached
     * unless a call is in progress, the same steps as restorePlayback.
     */
    public void onEventMainThread(ViewFlags flags) {
        if (flags.enabled) {
            release();
            if (this.activity != null) {
                this.activity.finish();
            }
        } else if (flags.visible) {
            release();
        } else {
            stop();
            if (this.videoPlayer != null && this.surface != null && !RoomManager.ins().isPhoning) {
                this.videoPlayer.setDisplay(this.surface);
            }
        }
    }
}
