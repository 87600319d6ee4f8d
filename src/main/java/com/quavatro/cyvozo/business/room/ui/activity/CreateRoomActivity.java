/*
 * Runs the broadcaster side of a live room. It configures a VideoManager for the camera and shows
 * a CreateRoomDialog over the preview until addRoomFragment puts a CreateRoomFragment in its
 * place. It then pushes the stream to RoomManager's publish address. Preview and sending depend on
 * the TextureView surface, the activity lifecycle and the phone messages 3030 and 3031. The flags
 * isPreviewing, shouldPreview, isFirstResume and needsSendRestart let startPreview and
 * stopPreviewAndSend be called many times without double starts. VideoManager events and EventBus
 * stream events trigger requests for an alternative address, and the preview view is resized for
 * full-screen, PK and multi-link layouts.
 */
package com.quavatro.cyvozo.business.room.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.inkecommand.RuntimeTypeMarker;
import com.quavatro.cyvozo.business.inkecommand.InkeCommand;
import com.quavatro.cyvozo.business.room.RoomConfig;
import com.quavatro.cyvozo.business.room.acco.AccoUtils;
import com.quavatro.cyvozo.business.room.adsvideo.AdsConfigManager;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomNetManager;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkConfig;
import com.quavatro.cyvozo.business.room.sdkstream.checks.StreamActionChecker;
import com.quavatro.cyvozo.business.room.share.channels.Shareable;
import com.quavatro.cyvozo.business.room.share.record.RecordShareEntity;
import com.quavatro.cyvozo.business.room.ui.dialog.CreateRoomDialog;
import com.quavatro.cyvozo.business.room.ui.fragment.CreateRoomFragment;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragmentView;
import com.quavatro.cyvozo.business.room.widget.RoomSurfaceControlLayout;
import com.quavatro.cyvozo.business.shortvideo.helper.ModelFileManager;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.user.account.model.manager.MyViewDataManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.resource.ResourceStore;
import com.quavatro.cyvozo.common.widget.base.TypeMarker;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.live.tracker.LiveIdTracker;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.zego.ZegoFactory;

import java.lang.ref.WeakReference;

import de.greenrobot.event.EventBus;
import rx.functions.Action1;

import sensetime.util.Accelerometer;

@RuntimeTypeMarker
@Shareable
@TypeMarker
public class CreateRoomActivity extends RoomBaseActivity {
    /**
     * Built from the "data" extra in onCreate. It stays null when that extra is missing, and then
     * startPreview never creates the pre-live dialog.
     */
    private LiveModel liveModel;
    public TextureView textureView;
    public View freezeFrameView;
    public ImageView specialLiveBgView;
    public View multiLiveBgView;
    private String fromSource;
    public CreateRoomDialog createRoomDialog;
    public CreateRoomFragment createRoomFragment;
    /**
     * Wraps the TextureView's SurfaceTexture. It is non-null only between
     * onSurfaceTextureAvailable and onSurfaceTextureDestroyed, and its presence tells the code
     * that preview can start.
     */
    private Surface previewSurface;
    private RoomSurfaceControlLayout surfaceControlLayout;
    /**
     * Set true on every onResume and false on a non-recording onPause. The surface callback starts
     * preview only while it is true.
     */
    private boolean shouldPreview = false;
    public boolean isActive = true;
    /**
     * True when sending must be started the next time preview begins. It is set after any stopSend
     * and cleared once startSend runs.
     */
    private boolean needsSendRestart = true;
    /**
     * Guards startPreview and stopPreviewAndSend so the VideoManager preview is started or stopped
     * only once per transition.
     */
    private boolean isPreviewing = false;
    private String topicName = "";
    /**
     * Read once when the activity object is constructed. It is added to top margins when
     * RoomConfig asks for a status bar offset.
     */
    private final int statusBarHeight = StatusBarUtils.getStatusBarHeight(ResourceUtils.getContext());
    private MessageListener messageListener = new MessageListener() {
        // Records that a call interrupted a running preview. A call that arrives while preview is
        // already stopped therefore does not restart it when the call ends.
        private boolean pausedByPhone = false;

        @Override
        public void handleMessage(int msgType, int arg1, int arg2, Object o) {
            switch (msgType) {
                // phone call started: stop preview and sending
                case 3030:
                    // isPhoning is tracked only while in a room. onResume and the surface callback
                    // read it so they do not restart the camera during a call.
                    if (RoomManager.ins().isInRoom) {
                        RoomManager.ins().isPhoning = true;
                    }
                    if (CreateRoomActivity.this.isPreviewing) {
                        this.pausedByPhone = true;
                    }
                    CreateRoomActivity.this.stopPreviewAndSend();
                    return;
                // phone call ended: restart preview if the call paused it
                case 3031:
                    if (RoomManager.ins().isInRoom) {
                        RoomManager.ins().isPhoning = false;
                    }
                    if (this.pausedByPhone) {
                        this.pausedByPhone = false;
                        // Without a surface there is nothing to preview into, so preview restarts
                        // later from onSurfaceTextureAvailable or onResume instead.
                        if (CreateRoomActivity.this.previewSurface != null) {
                            CreateRoomActivity.this.startPreview();
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    public VideoManager videoManager;
    /**
     * hasShownOnce and isFirstResume both flip on the first onResume. Until then, isFirstResume
     * keeps the surface callback from starting preview.
     */
    private boolean hasShownOnce = false;
    private boolean isFirstResume = true;
    /**
     * -2 means no preview has applied a level yet. This lets startPreview write a default level to
     * preferences only on the first start.
     */
    private int beautyLevel = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createroom);
        RoomConfig.apply(this);
        Bundle bundle = getIntent().getExtras();
        // Both the extras bundle and its "data" parcel are optional. Without them liveModel stays
        // null and fromSource falls back below.
        if (bundle != null) {
            topicName = bundle.getString("topic_name");
            LiveParcelableParam model = (LiveParcelableParam) bundle.getParcelable("data");
            if (model != null) {
                this.liveModel = model.toLiveModel();
                // The creator is always set to the signed-in user, overriding whatever the parcel
                // carried, and the live id is handed to LiveIdTracker.
                this.liveModel.creator = UserManager.getInstance().getCurrentUser();
                LiveIdTracker.getInstance().setLiveId(this.liveModel.id);
            }
            this.fromSource = bundle.getString("from");
        }
        // An empty or missing "from" extra becomes "REMENABC" before RoomManager maps it.
        if (TextUtils.isEmpty(this.fromSource)) {
            this.fromSource = "REMENABC";
        }
        // RoomManager and PublicMessageManager are shared singletons. canReceiveGift is switched
        // off again in onPause and onDestroy.
        RoomManager.ins().isPlayerRoomChat = false;
        RoomManager.ins().from = RoomManager.fromOf(this.fromSource);
        PublicMessageManager.getInstance().canReceiveGift = true;
        // Started in onResume and stopped in every onPause.
        this.accelerometer = new Accelerometer(getApplicationContext());
        this.videoManager = new VideoManager(ResourceUtils.getAppContext());
        this.videoManager.setAudioEncodeType(1);
        this.videoManager.setEnableSenseTime(true);
        this.videoManager.getSenseTimeHandler().setTrackModelPath(ModelFileManager.getInstance().getActionModelPath());
        this.videoManager.setShaderPath(ResourceStore.getInstance().getShaderPath());
        this.videoManager.setCameraFrameRate(15);
        this.videoManager.setBeautyAuthKey("t2guTSobQhN2JVoG4IrFFqurXcGpt458832Td9Ys3B5zPE77gd10Uzemp8XYZs5HRMREbTMyQMnPNrziXGV8IijlhCbXXr4EPCxAQ7KAnuzIfxdS0gjTl2nVIHc8YVFpGSoi1d0BAPcNQe0LXNPpHyMABh38n/lVpbja2WnyxFhfpQtyaovrcSGBBafFFKHA/81bcSQC1ie05ryJOXoaJy5mAPfDvn3/DVhr5dDvTCFbXxKQJ/mo7tFIAw9nbVZ3Gu0D/MbnKDJXv8iqNdEpdfEcqFNt2330k0YU/+8zZ1ftbN8sKoN1ucXHUSalBzWOMluxlaw8X04RKzMBZ0/zSUE70eQz5RgwBIMw4NWkji0hymZ4tVrjObMYd7TsZ5DEtj2dX6+mkLd72wcpH0gsINe9j0DQrMFcJgmBclPR+makEyAo4ZvShEnLMOa3cjlx7TwJ4cYRJr88KIiFngBsDRXNiWJfIiNN/bYIPTF7AobgKaIkqOGRuHldhQyDkiKw87I2enZ3zbQXr72bgmD9da+nielfLw8NSjhEgA+EPnHeKLbF9X/x7jjRkm1kCTd1yHgiD/yZKgin/r7m27WWQJ9pBtEw6EEktEyjg4/IaP2RNm+2M+k00cT37KW8yG5PR0fB/dMcON9RT7ikNYNhCHJzDHAOGBko5bBD7j9BOjUPhGUo1m/8XGrpBhR1TGXPCcc7Ndciu9J4jZ5EA2qcM9+/gE7qXWnY2486hS+B302FKfCe/WmkMZzQXBMFn/U=");
        // Camera facing 1 is requested only when the device reports at least two cameras;
        // otherwise the VideoManager keeps its own setting.
        if (Camera.getNumberOfCameras() >= 2) {
            this.videoManager.setCameraFacing(1);
        }
        this.videoManager.setFrontMirror(true);
        // The handler holds the activity weakly, so pending video events do not keep a finished
        // activity alive.
        this.videoManager.setEventListener(new VideoEventHandler(this));
        this.specialLiveBgView = (ImageView) findViewById(R.id.special_live_bg);
        this.multiLiveBgView = findViewById(R.id.multi_live_bg);
        this.freezeFrameView = findViewById(R.id.freeze_frame);

        this.surfaceControlLayout = (RoomSurfaceControlLayout) findViewById(R.id.texture_container);
        this.textureView = (TextureView) findViewById(R.id.texture_view);
        // The surface listener is attached only inside setPreviewLayout, which runs from this
        // first layout pass. onSurfaceTextureAvailable therefore cannot fire before layout.
        this.textureView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // Removed first so the full-screen layout runs once, not on every later
                        // layout pass, including those its own size change causes.
                        textureView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        setPreviewLayout(screenWidth, screenHeight, 0, false);
                    }
                });
        MyViewDataManager.ins().togetIsWhiteUser();
        AdsConfigManager.getInstance().loadBusinessConfig();
        // Registers this activity with EventBus and the listener for 3030 and 3031; isPortraitLive
        // undoes all three in onDestroy.
        onRecordPermissionDenied();
        // 开启视频SDK日志
        VideoManager.startSDKLog();
    }

    Accelerometer accelerometer;

    private void onRecordPermissionDenied() {
        EventBus.getDefault().register(this);
        MessageDispatcher.getInstance().register(3030, this.messageListener);
        MessageDispatcher.getInstance().register(3031, this.messageListener);
    }

    private void isPortraitLive() {
        EventBus.getDefault().unregister(this);
        MessageDispatcher.getInstance().unregister(3030, this.messageListener);
        MessageDispatcher.getInstance().unregister(3031, this.messageListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While isRecording() is true, preview and sending keep running through the pause and only
        // the accelerometer stops.
        if (!isRecording()) {
            PublicMessageManager.getInstance().canReceiveGift = false;
            // Reports "backend" only once the room fragment exists and its live has not ended;
            // onResume sends the matching "front".
            if (hasRoomFragment() && !this.createRoomFragment.isLiveEnded) {
                RoomSocketSender.sendLiveChange("backend");
            }
            stopPreviewAndSend();
            this.shouldPreview = false;
            this.isActive = false;
        }
        accelerometer.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        InkeCommand.clearClipboardCommand(this);
        PublicMessageManager.getInstance().canReceiveGift = true;
        if (hasRoomFragment() && !this.createRoomFragment.isLiveEnded) {
            RoomSocketSender.sendLiveChange("front");
        }
        this.isActive = true;
        // Cleared on the first resume, so a surface that becomes available after this point may
        // start preview.
        this.isFirstResume = false;
        if (!this.hasShownOnce) {

            this.shouldPreview = true;
            this.hasShownOnce = true;
        }
        // Preview restarts here only if the surface survived the pause, no call is active and no
        // recording is running. Otherwise the surface callback or the call-ended message restarts
        // it.
        if (!(this.previewSurface == null || RoomManager.ins().isPhoning || isRecording())) {
            startPreview();
        }
        this.shouldPreview = true;
        // The pre-live dialog, if it is still referenced, is notified on every resume.
        if (this.createRoomDialog != null) {
            this.createRoomDialog.resumeAfterPermission();
        }
        accelerometer.start();
    }

    private boolean hasRoomFragment() {
        return this.createRoomFragment != null;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_top_out);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: dismiss the dialog, release the VideoManager, free the Zego and
        // decode-audio resources, unregister listeners, then clear shared room and ads state.
        super.onDestroy();
        if (this.createRoomDialog != null) {
            this.createRoomDialog.dismissSafely();
        }
        if (this.videoManager != null) {
            this.videoManager.finalRelease();
        }
        ZegoFactory.releaseInstance();
        AccoUtils.cleanDecodeAudio();
        PublicMessageManager.getInstance().canReceiveGift = false;
        // Unregisters EventBus and both phone-message registrations made in onCreate.
        isPortraitLive();
        RoomManager.ins().clearRunData();
        AdsConfigManager.getInstance().releaseInstance();
        VideoManager.stopSDKLog();
    }

    @Override
    public void initContentView() {
        overridePendingTransition(R.anim.slide_top_in, R.anim.empyt_anim);
    }

    @Override
    public void shareLive(Activity mActivity, LiveModel mLiveModel, String effect_url, String audio_url, RecordShareEntity mRecordShareEntity) {
        if (this.createRoomFragment != null) {
            this.createRoomFragment.showRecordShareDialog(mActivity, mLiveModel, effect_url, audio_url, mRecordShareEntity);
        }
    }

    @Override
    public int getRecordStatus() {
        // A constant status for this activity; LiveRecordActivity reports 2.
        return 1;
    }

    @Override
    public LiveModel getLiveModel() {
        return this.liveModel;
    }

    @Override
    public RoomFragmentView getRoomFragment() {
        return this.createRoomFragment;
    }

    /**
     * The room page once the live has started, or null while the pre-live dialog shows.
     */
    public CreateRoomFragment getCurrentFragment() {
        return this.createRoomFragment;
    }

    private void startPreview() {
        // Does nothing when already previewing or when the room fragment reports comments enabled.
        if (!this.isPreviewing && (this.createRoomFragment == null || !this.createRoomFragment.isCommentEnabled())) {
            try {
                // An exception from starting the camera or applying beauty goes to the catch. The
                // catch shows a toast, finishes the activity and skips everything after it.
                this.videoManager.startPreview(null);
                this.videoManager.enableEffect(false);
                // Stored level; -1 means nothing has been saved yet.
                int beautyLevel = PreferenceManager.getInstance().getInt("beauty_effect_level", -1);
                // With selectedIndex 1, the first start with nothing saved stores and applies
                // level 2, which is enableBeauty plus setBeautyParam with 0.6. Later starts use
                // the saved value because this.beautyLevel is no longer -2.
                if (RecordResourceManager.getInstance().selectedIndex == 1) {
                    if (this.beautyLevel == -2 && beautyLevel == -1) {
                        PreferenceManager.getInstance().putInt("beauty_effect_level", 2);
                        PreferenceManager.getInstance().commit();
                        beautyLevel = 2;
                    }
                    applyBeautyLevel(beautyLevel);
                } else {
                    if (this.beautyLevel == -2 && beautyLevel == -1) {
                        PreferenceManager.getInstance().putInt("beauty_effect_level", 1);
                        PreferenceManager.getInstance().commit();
                        beautyLevel = 1;
                    }
                    if (beautyLevel == 1 || beautyLevel == 2 || beautyLevel == 3) {
                        this.videoManager.enableBeauty(true);
                    } else {
                        this.videoManager.enableBeauty(false);
                    }
                }
                // Storing the applied level ends the first-start default handling above for this
                // activity.
                this.beautyLevel = beautyLevel;

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                ToastUtils.show(ResourceUtils.getString(R.string.live_camera_unavailable));
                finish();

                return;
            }
            // Message 3013 is dispatched after every successful preview start.
            MessageDispatcher.getInstance().dispatch(3013, 0, 0, null);
            // The pre-live dialog is created at most once. It is not created after
            // addRoomFragment, while one already exists, or when there is no live model.
            if (this.createRoomDialog == null && this.createRoomFragment == null && this.liveModel != null) {
                this.createRoomDialog = new CreateRoomDialog(this, this.videoManager, this.topicName, this.liveModel, this.fromSource);
                this.createRoomDialog.show();
            }
            this.isPreviewing = true;
            // Sending resumes here only if it is marked for restart and room info with a non-empty
            // publish address is already available. Otherwise startPublishing starts it later.
            if (!this.needsSendRestart) {
                return;
            }
            if (RoomManager.ins().roominfoGetted == true && !TextUtils.isEmpty(RoomManager.ins().publish_addr)) {
                this.videoManager.startSend(RoomManager.ins().publish_addr, RoomManager.ins().detect_fast_server);
                this.needsSendRestart = false;
            }
        }
    }

    /**
     * Stores the address in RoomManager, stops any running stream, then starts sending to the new
     * address. An empty address or a null VideoManager leaves everything unchanged.
     */
    public void startPublishing(String publishAddr) {
        if (!TextUtils.isEmpty(publishAddr) && this.videoManager != null) {
            RoomManager.ins().publish_addr = publishAddr;
            if (this.videoManager.isSending()) {
                this.videoManager.stopSend();
                this.needsSendRestart = true;
            }
            this.videoManager.startSend(RoomManager.ins().publish_addr, RoomManager.ins().detect_fast_server);
            this.needsSendRestart = false;
        }
    }

    public void layoutForPk(boolean isPKing, boolean isPlayRight) {
        // Two previews share the screen width minus a 2dp gap, each about 1.33 times as tall as it
        // is wide. For example, with a 1080px width and 2dp = 6px, width is (1080 - 6) / 2 = 537
        // and height is (int) (537 * 1.3333333730697632) = 716.
        if (isPKing) {
            int margin = DensityUtils.dp2px(this, 2.0f);
            int topMargin = (int) ResourceUtils.getResources().getDimension(R.dimen.base_ft_room_pk_margin_top);
            if (RoomConfig.isStatusBarOffsetNeeded()) {
                topMargin += this.statusBarHeight;
            }
            int width = (this.screenWidth - margin) / 2;
            int height = (int) ((this.screenWidth - margin) / 2 * 1.3333333730697632);
            setPreviewLayout(width, height, topMargin, isPlayRight);
            return;
        }
        // Outside PK the preview returns to full screen with no top margin.
        setPreviewLayout(this.screenWidth, this.screenHeight, 0, isPlayRight);
    }

    /**
     * Places the local preview as a left-aligned grid cell below an 82dp top margin, plus the
     * status bar when needed. Width is the display width divided by MultiLinkConfig.columnCount
     * and height is width times aspectRatio; with 1080px and 3 columns, the width would be 360.
     */
    public void measureScreen() {
        this.multiLiveBgView.setVisibility(View.VISIBLE);
        int topMargin = DensityUtils.dp2px(this, 82.0f);
        if (RoomConfig.isStatusBarOffsetNeeded()) {
            topMargin += this.statusBarHeight;
        }
        int w = ResourceUtils.getDisplayMetrics().widthPixels / MultiLinkConfig.columnCount;
        int h = (int) (w * MultiLinkConfig.aspectRatio);
        Logger.info("MultiLinkRoom", "widthP = " + w + "; heightP = " + h);
        // Layout changes only when getPreviewWH(1) returns two values. The surface listener is
        // attached again either way, even after a layout exception.
        if (this.textureView != null) {
            try {
                if (!(this.videoManager == null || this.surfaceControlLayout == null)) {
                    int[] previewSize = this.videoManager.getPreviewWH(1);
                    if (previewSize != null && previewSize.length == 2) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.surfaceControlLayout.getLayoutParams();
                        lp.width = w;
                        lp.height = h;
                        lp.gravity = Gravity.LEFT;
                        lp.topMargin = topMargin;
                        this.surfaceControlLayout.setLayoutParams(lp);
                        this.surfaceControlLayout.setRealHW(w, h, previewSize[1], previewSize[0]);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            this.textureView.setSurfaceTextureListener(new SurfaceListener());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 18 is forwarded, and only once the room fragment exists; other results
        // go just to the superclass.
        switch (requestCode) {
            case 18:
                if (this.createRoomFragment != null) {
                    this.createRoomFragment.handleActivityResult(requestCode, resultCode, data);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Layout params change only when getPreviewWH(1) returns exactly two values; the gravity is
     * set to place the preview in PK.
     */
    private void setPreviewLayout(int width, int height, int topMargin, boolean isPlayRight) {
        if (this.textureView != null) {
            try {
                if (!(this.videoManager == null || this.surfaceControlLayout == null)) {
                    int[] previewSize = this.videoManager.getPreviewWH(1);
                    if (previewSize != null && previewSize.length == 2) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.surfaceControlLayout.getLayoutParams();
                        lp.width = width;
                        lp.height = height;
                        if (!isPlayRight) {
                            lp.gravity = Gravity.NO_GRAVITY;
                        } else {
                            lp.gravity = Gravity.RIGHT;
                        }
                        lp.topMargin = topMargin;
                        this.surfaceControlLayout.setLayoutParams(lp);
                        // setRealHW receives the two values from getPreviewWH in reverse order.
                        this.surfaceControlLayout.setRealHW(width, height, previewSize[1], previewSize[0]);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            // A new SurfaceListener replaces the previous one on every call, even when the layout
            // step failed.
            this.textureView.setSurfaceTextureListener(new SurfaceListener());
        }
    }

    private void stopPreviewAndSend() {
        // Can be called repeatedly: each half acts only if its part is running. A stopped stream
        // sets needsSendRestart so that the next startPreview resumes sending.
        if (this.videoManager.isSending()) {
            this.videoManager.stopSend();
            this.needsSendRestart = true;
        }
        if (this.isPreviewing) {
            this.videoManager.stopPreview();
            this.isPreviewing = false;
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(StreamActionChecker streamActionChecker) {
        if (streamActionChecker != null && streamActionChecker.streamAction) {
            requestSwitchUrl(this.videoManager);
        }
    }

    private void requestSwitchUrl(VideoManager videoManager) {
        LiveModel mLiveModel = getLiveModel();
        if (mLiveModel != null) {
            // Requests an alternative address for the current stream. SwitchUrlCallback applies
            // the result in doOnNext and DefaultSubscriber ends the chain. Nothing is requested
            // without a live model.
            RoomNetManager.requestLiveAddrAlternative(mLiveModel.stream_addr, mLiveModel.id, 1, null).doOnNext(new SwitchUrlCallback(videoManager)).subscribe(new DefaultSubscriber("CreateRoomActivity VideoEvent.PLYAER_SWITCH_URL_EVENT"));
        }
    }

    public void addRoomFragment(Bundle extras) {
        // Moves from the pre-live dialog to the room page. Clearing the dialog reference and
        // setting the fragment stops startPreview from creating another dialog and sends back-key
        // and video events to the fragment. commitAllowingStateLoss lets this run even after state
        // was saved.
        this.createRoomFragment = CreateRoomFragment.newInstance(extras);
        this.createRoomDialog = null;
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_room, this.createRoomFragment).commitAllowingStateLoss();
    }

    private static class SwitchUrlCallback implements Action1<RoomNetManager.LiveAddrResult> {
        /**
         * Held weakly so a slow network reply does not keep the VideoManager alive.
         */
        private WeakReference<VideoManager> videoManagerRef;

        @Override
        public void call(RoomNetManager.LiveAddrResult liveAddrResult) {
            handleSwitchUrlResponse(liveAddrResult);
        }

        SwitchUrlCallback(VideoManager manager) {
            this.videoManagerRef = new WeakReference<>(manager);
        }

        public void handleSwitchUrlResponse(RoomNetManager.LiveAddrResult rsp) {
            // Only a successful, non-null reply reaches setSwitchUrlMessage, and any exception it
            // throws is printed, not propagated.
            if (this.videoManagerRef != null && this.videoManagerRef.get() != null) {
                VideoManager mVideoManager = this.videoManagerRef.get();
                if (mVideoManager != null && rsp != null && rsp.success) {
                    String url = rsp.getResult();
                    try {
                        mVideoManager.setSwitchUrlMessage(url);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
    }

    private static class VideoEventHandler implements VideoEvent.EventListener {
        private WeakReference<CreateRoomActivity> activityRef;

        VideoEventHandler(CreateRoomActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onVideoEvent(int event) {
            if (this.activityRef != null) {
                CreateRoomActivity activity = this.activityRef.get();
                // All events are ignored until the room fragment exists, and after the activity
                // has been collected.
                if (activity != null && activity.createRoomFragment != null) {
                    switch (event) {
                        case 10:
                            MessageDispatcher.getInstance().dispatch(3010, 0, 0, null);
                            return;
                        case 11:
                            MessageDispatcher.getInstance().dispatch(3056, 0, 0, null);
                            return;
                        // Event 14 ends the activity with the same camera-unavailable toast as a
                        // failed startPreview.
                        case 14:
                            ToastUtils.show(ResourceUtils.getString(R.string.live_camera_unavailable));
                            activity.finish();
                            return;
                        // Event 108 starts the same alternative-address request as a stream-action
                        // event.
                        case 108:
                            activity.requestSwitchUrl(activity.videoManager);
                            return;
                        case 4096:
                            activity.createRoomFragment.refreshPlayer();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    private class SurfaceListener implements TextureView.SurfaceTextureListener {
        private SurfaceListener() {
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (surface != null) {
                // Each SurfaceTexture is wrapped in a new Surface and handed to the VideoManager
                // before preview may start.
                CreateRoomActivity.this.previewSurface = new Surface(surface);
                CreateRoomActivity.this.videoManager.init_view(CreateRoomActivity.this.previewSurface, width, height, true);
                // Preview starts here only after the first onResume, while shouldPreview is true
                // and no call is active.
                if (!(!CreateRoomActivity.this.shouldPreview || RoomManager.ins().isPhoning || CreateRoomActivity.this.isFirstResume)) {
                    CreateRoomActivity.this.startPreview();
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (CreateRoomActivity.this.videoManager != null) {
                CreateRoomActivity.this.videoManager.setNewScWH(width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Preview and sending stop before the Surface is released. Returning true lets the
            // TextureView release the SurfaceTexture itself.
            CreateRoomActivity.this.stopPreviewAndSend();
            if (CreateRoomActivity.this.previewSurface != null) {
                CreateRoomActivity.this.previewSurface.release();
                CreateRoomActivity.this.previewSurface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once the room fragment exists it handles back instead of the activity.
        if (keyCode != KeyEvent.KEYCODE_BACK || this.createRoomFragment == null) {
            return super.onKeyDown(keyCode, event);
        }
        this.createRoomFragment.handleBackKey();
        return true;
    }

    /**
     * Levels 1 to 3 differ only in the third beauty parameter: 0.4, 0.6 or 0.8. Any other level,
     * including -1 and 0, switches beauty off.
     */
    private void applyBeautyLevel(int level) {
        if (this.videoManager != null) {
            switch (level) {
                case 1:
                    this.videoManager.enableBeauty(true);
                    this.videoManager.setBeautyParam(68, 0.46f, 0.4f, 0.13f);
                    return;
                case 2:
                    this.videoManager.enableBeauty(true);
                    this.videoManager.setBeautyParam(68, 0.46f, 0.6f, 0.13f);
                    return;
                case 3:
                    this.videoManager.enableBeauty(true);
                    this.videoManager.setBeautyParam(68, 0.46f, 0.8f, 0.13f);
                    return;
                default:
                    this.videoManager.enableBeauty(false);
                    return;
            }
        }
    }
}
