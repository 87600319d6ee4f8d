/*
 * Drives the host's pre-live setup of an audio room. onCreate turns the intent extras into a
 * LiveModel, configures one VideoManager for sending and registers listeners. Each resume calls
 * showRoomDialog, which shows AudioCreateRoomDialog while no fragment exists and starts sending
 * once RoomManager has a publish address. showRoomFragment later hands the same VideoManager to
 * AudioCreateRoomFragment. Dispatcher messages 3030/3031 stop sending and later bring the dialog
 * back. Stream-action events and video event 108 fetch an alternative address. onDestroy releases
 * everything that onCreate set up.
 */
package com.quavatro.cyvozo.business.audio.host.ui;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.audio.base.AudioRoomBaseActivity;
import com.quavatro.cyvozo.business.audio.host.prelive.AudioCreateRoomDialog;
import com.quavatro.cyvozo.business.audio.link.AudioHostLink;
import com.quavatro.cyvozo.business.inkecommand.InkeCommand;
import com.quavatro.cyvozo.business.inkecommand.RuntimeTypeMarker;
import com.quavatro.cyvozo.business.room.RoomConfig;
import com.quavatro.cyvozo.business.room.acco.AccoUtils;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomNetManager;
import com.quavatro.cyvozo.business.room.sdkstream.checks.StreamActionChecker;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.user.account.model.manager.MyViewDataManager;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.resource.ResourceStore;
import com.quavatro.cyvozo.common.widget.base.TypeMarker;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.newshare.ShareClients;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.zego.ZegoKeeper;

import java.lang.ref.WeakReference;

import de.greenrobot.event.EventBus;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 创建房间
 */
@RuntimeTypeMarker
@TypeMarker
public class AudioCreateRoomActivity extends AudioRoomBaseActivity {
    /**
     * Read from the "topic_name" extra and passed to the dialog; it becomes null when the bundle
     * lacks that key.
     */
    private String topicName = "";
    /**
     * Created in onCreate and shared by the dialog and the fragment; finalRelease runs on it in
     * onDestroy.
     */
    public VideoManager videoManager;
    public View freezeFrameView;
    /**
     * Null until showRoomFragment runs. Once set, it blocks dialog creation, takes the back key
     * and lets VideoEventHandler act on video events.
     */
    public AudioCreateRoomFragment roomFragment;
    /**
     * Created by showRoomDialog only when it is null and no fragment exists; showRoomFragment sets
     * it back to null.
     */
    public AudioCreateRoomDialog roomDialog;
    private boolean resumed = false;
    public boolean visible = true;

    /**
     * Stops showRoomDialog from starting to send more than once. stopSending sets it back to true
     * so the next showRoomDialog can start again.
     */
    private boolean needSend = true;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Null when the intent carries no "data" parcelable; then no dialog is ever created and
     * requestSwitchUrl does nothing.
     */
    private LiveModel liveModel;
    /**
     * From the "from" extra, defaulting to "REMENABC" when missing or empty. It sets RoomManager's
     * entry source and is passed to the dialog.
     */
    private String fromSource;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_activity_createroom);
        RoomConfig.init(this);

        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            topicName = mBundle.getString("topic_name");
            LiveParcelableParam param = mBundle.getParcelable("data");
            if (param != null) {
                this.liveModel = param.toLiveModel();
                // Overwrites any creator in the parcel with the current user.
                this.liveModel.creator = UserManager.getInstance().getCurrentUser();
            }
            fromSource = mBundle.getString("from");
        }
        // isEmpty covers both a null bundle and a missing key.
        if (TextUtils.isEmpty(fromSource)) {
            fromSource = "REMENABC";
        }
        // These RoomManager and PublicMessageManager flags are global state. onPause and onDestroy
        // turn canReceiveGift back off.
        RoomManager.ins().isPlayerRoomChat = false;
        RoomManager.ins().from = FromRegistry.EnterSourceKind.fromName(fromSource);
        PublicMessageManager.getInstance().canReceiveGift = true;

        // Built on the application context, not on this activity.
        videoManager = new VideoManager(ResourceUtils.getAppContext());
        videoManager.setAudioEncodeType(1);
        videoManager.setEnableSenseTime(false);
        videoManager.enableLinkMode(false, true);
        String shaderPath = ResourceStore.getInstance().getShaderPath();
        videoManager.setShaderPath(shaderPath);
        videoManager.setCameraFrameRate(15);
        videoManager.setBeautyAuthKey("YOUR_BEAUTY_AUTH_KEY");

        // Facing 1 is set only on devices reporting at least two cameras; otherwise the SDK
        // default stays.
        if (Camera.getNumberOfCameras() >= 2) {
            videoManager.setCameraFacing(1);
        }
        videoManager.setFrontMirror(RecordResourceManager.getInstance().recordState == 1);
        // The handler holds this activity only weakly.
        videoManager.setEventListener(new VideoEventHandler(this));

        freezeFrameView = findViewById(R.id.freeze_frame);
        MyViewDataManager.ins().togetIsWhiteUser();

        // Must stay paired with unregisterListeners in onDestroy, just as startSDKLog is paired
        // with stopSDKLog there.
        registerListeners();
        VideoManager.startSDKLog();
    }

    /**
     * One listener serves both codes. EventBus delivers StreamActionChecker events to
     * onEventMainThread.
     */
    private void registerListeners() {
        EventBus.getDefault().register(this);
        MessageDispatcher.getInstance().register(3030, phoneStateListener);
        MessageDispatcher.getInstance().register(3031, phoneStateListener);
    }

    private void unregisterListeners() {
        EventBus.getDefault().unregister(this);
        MessageDispatcher.getInstance().unregister(3030, phoneStateListener);
        MessageDispatcher.getInstance().unregister(3031, phoneStateListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PublicMessageManager.getInstance().canReceiveGift = false;
        resumed = false;

        visible = false;
    }

    /**
     * firstLaunch becomes false on every resume, and firstResumeDone only on the first one.
     */
    private boolean firstResumeDone = false;
    private boolean firstLaunch = true;

    @Override
    protected void onResume() {
        super.onResume();

        InkeCommand.clearClipboardCommand(this);
        PublicMessageManager.getInstance().canReceiveGift = true;
        visible = true;

        firstLaunch = false;

        if (!firstResumeDone) {
            resumed = true;
            firstResumeDone = true;
        }

        // isPhoning is set by phoneStateListener. While it is true, the dialog and sending wait
        // until message 3031 calls showRoomDialog.
        if (!RoomManager.ins().isPhoning) {
            showRoomDialog();
        }

        resumed = true;

        if (roomDialog != null) {
            roomDialog.resumeStart();
        }
    }

    private boolean pendingInit = true;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_top_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (roomDialog != null) {
            roomDialog.dismissSafely();
        }

        if (videoManager != null) {
            videoManager.finalRelease();
        }

        subscriptions.clear();

        AccoUtils.cleanDecodeAudio();
        PublicMessageManager.getInstance().canReceiveGift = false;

        // The codes must match those passed to register, or the dispatcher keeps a reference to
        // this activity's listener.
        unregisterListeners();

        RoomManager.ins().clearRunData();//清理运行时数据
        ZegoKeeper.releaseZegoSDK();
        VideoManager.stopSDKLog();
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results to the global share client so share flows started here get their
        // callback.
        ShareClients.getGlobalShareClient().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void initContent() {
        overridePendingTransition(R.anim.slide_top_in, R.anim.empyt_anim);
    }


    public LiveModel getLiveModel() {
        return liveModel;
    }


    /**
     * Runs on resume and after an interrupted call. It returns early while the fragment is
     * backgrounded, and otherwise dispatches 3013 each time. Example: on the first resume, before
     * roominfoGetted, no send starts and needSend stays true; a later resume after room info
     * arrives starts sending and clears needSend.
     */
    private void showRoomDialog() {
        if (roomFragment != null && roomFragment.isBackgroundedState()) return;

        MessageDispatcher.getInstance().dispatch(3013, 0, 0, null);

        // Creates at most one dialog, and only before the fragment exists and when a LiveModel was
        // supplied.
        if (null == roomDialog && roomFragment == null && this.liveModel != null) {
            roomDialog = new AudioCreateRoomDialog(this, this.videoManager, this.topicName, liveModel, fromSource);
            roomDialog.show();
        }

        if (needSend && RoomManager.ins().roominfoGetted && !TextUtils.isEmpty(RoomManager.ins().publish_addr)) {
            if (!videoManager.isSending()) {
                startSending();
                needSend = false;
            }
        }
    }

    /**
     * Guards against an empty address, a missing manager and an active send, and shows a toast on
     * each start. It leaves needSend to the caller.
     */
    public void startSending() {
        if (!TextUtils.isEmpty(RoomManager.ins().publish_addr) && videoManager != null && !videoManager.isSending()) {
            videoManager.startSend(RoomManager.ins().publish_addr, false);
            ToastUtils.show(ResourceUtils.getString(R.string.audio_send_tip));
        }
    }

    /**
     * Setting needSend to true lets the next showRoomDialog resume sending.
     */
    private void stopSending() {
        if (videoManager.isSending()) {
            videoManager.stopSend();
            needSend = true;
        }
    }

    /**
     * phoneInterrupted makes 3031 re-show the dialog only after a 3030 was seen. Example: 3031
     * alone only updates isPhoning, and only while isInRoom is true.
     */
    private MessageListener phoneStateListener = new MessageListener() {
        private boolean phoneInterrupted = false;
        private int phoneState = 0;

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            Logger.debug("phoneListener:isInRoom:: %s", RoomManager.ins().isInRoom);
            switch (what) {
                case 3030:
                    if (RoomManager.ins().isInRoom) {
                        RoomManager.ins().isPhoning = true;
                    }
                    // Sending stops whether or not RoomManager reports being in a room.
                    stopSending();
                    this.phoneInterrupted = true;
                    break;
                case 3031:
                    if (RoomManager.ins().isInRoom) {
                        RoomManager.ins().isPhoning = false;
                    }
                    if (this.phoneInterrupted) {
                        this.phoneInterrupted = false;
                        showRoomDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * EventBus calls this on the main thread; only events with streamAction true trigger a new
     * address request.
     */
    public void onEventMainThread(StreamActionChecker event) {
        if (event != null && event.streamAction) {
            requestSwitchUrl(videoManager);

        }
    }


    /**
     * Asks RoomNetManager for an alternative to the live model's stream_addr. SwitchUrlAction
     * applies each result, and DefaultSubscriber subscribes with a tag string.
     */
    private void requestSwitchUrl(VideoManager videoManager) {
        LiveModel liveModel = getLiveModel();
        if (liveModel != null) {
            RoomNetManager
                    .requestLiveAddrAlternative(liveModel.stream_addr, liveModel.id, 1, null)
                    .doOnNext(new SwitchUrlAction(videoManager))
                    .subscribe(new DefaultSubscriber("CreateRoomActivity VideoEvent.PLYAER_SWITCH_URL_EVENT"));
        }
    }

    /**
     * The fragment gets the same VideoManager. With roomDialog set to null, onResume and
     * showRoomDialog no longer touch the dialog. commitAllowingStateLoss lets the add go through
     * even after state has been saved.
     */
    public void showRoomFragment(Bundle bundle) {
        roomFragment = AudioCreateRoomFragment.newInstance(videoManager, bundle);
        roomDialog = null;
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_room, roomFragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Once the fragment exists it handles back and the event is consumed.
        if (keyCode != KeyEvent.KEYCODE_BACK || roomFragment == null) {
            handled = super.onKeyDown(keyCode, event);
        } else {
            roomFragment.onBackPressed();
            handled = true;
        }
        return handled;
    }

    /**
     * Holds the manager only weakly, so a pending request does not keep it alive. call casts its
     * argument to LiveAddrResult.
     */
    private static class SwitchUrlAction implements Action1 {
        private WeakReference<VideoManager> managerRef;

        @Override
        public void call(Object o) {
            applySwitchUrl((RoomNetManager.LiveAddrResult) o);
        }

        SwitchUrlAction(VideoManager videoManager) {
            this.managerRef = new WeakReference<>(videoManager);
        }

        /**
         * Applies the result only when the manager is still reachable and the response reports
         * success. Exceptions from setSwitchUrlMessage are printed and then dropped.
         */
        public void applySwitchUrl(RoomNetManager.LiveAddrResult rsp) {
            if (managerRef != null && managerRef.get() != null) {
                VideoManager mVideoManager = managerRef.get();
                if (mVideoManager != null && rsp != null && rsp.success) {
                    String s = rsp.getResult();
                    try {
                        mVideoManager.setSwitchUrlMessage(s);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }

    }

    /**
     * Holds the activity weakly and ignores every event until roomFragment exists.
     */
    private static class VideoEventHandler implements VideoEvent.EventListener {
        private WeakReference<AudioCreateRoomActivity> activityRef;

        VideoEventHandler(AudioCreateRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onVideoEvent(int id) {
            if (activityRef != null) {
                AudioCreateRoomActivity activity = activityRef.get();
                if (activity != null && activity.roomFragment != null) {
                    switch (id) {
                        // Event 2 passes the current audio record sid to AudioHostLink. Events 10
                        // and 11 are forwarded as dispatcher messages 3010 and 3056.
                        case 2:
                            AudioHostLink.getInstance().updateAudioRecordSid(activity.videoManager.getAudioRecordSid());
                            break;
                        case 10:
                            MessageDispatcher.getInstance().dispatch(3010, 0, 0, null);
                            break;
                        case 11:
                            MessageDispatcher.getInstance().dispatch(3056, 0, 0, null);
                            break;
                        // 108 requests an alternative address, the same path as a stream-action
                        // event. 4096 asks the fragment to replay.
                        case 108:
                            activity.requestSwitchUrl(activity.videoManager);
                            break;
                        case 4096:
                            if (activity.roomFragment != null) {
                                activity.roomFragment.onReplay();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
