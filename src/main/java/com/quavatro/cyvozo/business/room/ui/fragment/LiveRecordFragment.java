/*
 * Plays back a recorded live broadcast in a TextureView through VideoPlayer, and replays the
 * broadcast's chat, like, gift and system events alongside it with LiveEventPlayer, whose clock
 * reads the current playback position. Lifecycle callbacks drive the flow: onCreate reads the
 * LiveModel from the arguments, initViews wires the room views and gift wall, enterRoom joins the
 * record on the server and binds the model, and the first available surface starts playback. Video
 * events from the player update the seek bar, the play icon and the progress timer, and swap
 * finish or error overlays into the finish_container view. Gifts sent from the gift wall go to the
 * server and are echoed into the message stream, while every closing path ends in onRoomClosed,
 * which reports watch stats once, stops the player and finishes the host activity.
 */
package com.quavatro.cyvozo.business.room.ui.fragment;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cyvozo.gift.giftwall.config.GiftWallTypes;
import com.cyvozo.gift.giftwall.delegate.GiftWallDelegate;
import com.cyvozo.gift.giftwall.delegate.GiftWallListener;
import com.cyvozo.gift.giftwall.delegate.GiftWallView;
import com.cyvozo.gift.giftwall.delegate.model.GiftDynamicInfo;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;
import com.cyvozo.gift.giftwall.event.RoomGiftWallUpdate;
import com.cyvozo.gift.giftwall.pay.PayChargeManager;
import com.cyvozo.gift.message.LikeMessage;
import com.cyvozo.gift.roomheart.model.cache.LikeResourceManager;
import com.cyvozo.gift.view.dialog.FirstPayHintDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedRunnable;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedTaskRunner;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.imchat.manager.IMChatNetManager;
import com.quavatro.cyvozo.business.room.RoomConfig;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.SendGiftModel;
import com.quavatro.cyvozo.business.room.entity.ServerGiftModel;
import com.quavatro.cyvozo.business.room.entity.live.JoinRecordResult;
import com.quavatro.cyvozo.business.room.entity.live.LiveEventPlayer;
import com.quavatro.cyvozo.business.room.message2.PublicMessageHolder;
import com.quavatro.cyvozo.business.room.guard.track.GuardTrackLogger;
import com.quavatro.cyvozo.business.room.model.live.LiveRecordCtrl;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomMsgTimerManager;
import com.quavatro.cyvozo.business.room.share.channels.ShareDispatcher;
import com.quavatro.cyvozo.business.room.ui.activity.LiveRecordActivity;
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;
import com.quavatro.cyvozo.business.room.ui.view.LiveRecordErrorView;
import com.quavatro.cyvozo.business.room.ui.view.LiveRecordFinishView;
import com.quavatro.cyvozo.business.room.ui.view.LiveRecordNonetView;
import com.quavatro.cyvozo.business.room.ui.view.LiveRecordOperView;
import com.quavatro.cyvozo.business.room.ui.view.RoomAccountView;
import com.quavatro.cyvozo.business.room.ui.view.RoomUsersView;
import com.quavatro.cyvozo.business.room.widget.RoomSurfaceControlLayout;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.phonebind.PhoneBindManager;
import com.quavatro.cyvozo.business.shortvideo.phonebind.ShortVideoPhoneBindDialog;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.helper.TimeUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.SlideClosableRelativeLayout;
import com.quavatro.cyvozo.common.widget.TipPopup;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.chatter.RoomChatterView;
import com.quavatro.cyvozo.mechanism.event.EnableEvent;
import com.quavatro.cyvozo.mechanism.event.FinishSignal;
import com.quavatro.cyvozo.mechanism.event.LiveModelEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.event.ReloadSignal;
import com.quavatro.cyvozo.mechanism.helper.DateUtils;
import com.quavatro.cyvozo.mechanism.log.LiveTrackReporter;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.newshare.entity.ShareMarkModel;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.charge.ChargeService;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftBox;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayFirstRecharge;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.user.account.BalanceManager;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;

import java.util.ArrayList;
import java.util.Random;

import de.greenrobot.event.EventBus;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 直播录像Fragment
 */
public class LiveRecordFragment extends LiveBaseRoomFragment implements GiftWallListener, LiveRecordFinishView.ReplayListener, LiveRecordNonetView.CloseListener, VideoEvent.EventListener {
    /**
     * Static join point for onClick, built by initJoinPoints in the static initializer and handed
     * to Factory.makeJP on every click.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;
    private static final String TAG = LiveRecordFragment.class.getSimpleName();

    static {
        // Runs once when the class loads, so onClickJoinPoint is set before any instance can
        // receive a click.
        initJoinPoints();
    }

    /**
     * Created lazily by ensurePlayer and set back to null by stopPlayer, which is why most callers
     * check it for null first.
     */
    private VideoPlayer videoPlayer = null;
    /**
     * Set when an EnableEvent disables playback; cleared only once a later enabling event finds
     * both a player and a surface.
     */
    private boolean pendingResume = false;
    private RoomSurfaceControlLayout surfaceControlLayout;
    private TextureView textureView;
    private RoomChatterView chatterView;
    private String liveId;
    /**
     * Wraps the TextureView's SurfaceTexture; created in onSurfaceTextureAvailable and released
     * and nulled in onSurfaceTextureDestroyed.
     */
    private Surface surface;
    private boolean audioFadeEnabled;
    /**
     * Filled from the player on video event 6 together with videoHeight; while either is zero
     * updateVideoSize does nothing.
     */
    private int videoWidth;
    private View roomEmptyView;
    private int videoHeight;
    /**
     * True until the first available surface starts playback; later surfaces only reattach the
     * display.
     */
    private boolean needsInitialPlay = true;
    /**
     * Copied from liveModel.record_url in bindCreatorInfo; startPlayback skips setting a stream
     * while it is empty.
     */
    private String recordUrl;
    private View clickView;
    /**
     * Becomes true when the model has no record URL or the join request reports a stat other than
     * 1; it stops surface setup, blocks clipping and is passed to the finish view.
     */
    private boolean recordBad = false;
    /**
     * Shown by updateTimeTextRunnable together with totalTimeSec; both are written by
     * updatePlayProgress just before that runnable is posted.
     */
    private int currentTimeSec;
    private int totalTimeSec;
    /**
     * Set on video event 9 and cleared by onReplay; while true startPlayback returns at once, so
     * onResume cannot restart a finished record.
     */
    private boolean recordFinished = false;
    private SeekBar playerSeekBar;
    private TextView playTimeText;
    private LiveRecordOperView operView;
    /**
     * Player duration read on video event 6; it is also the seek bar maximum, the clamp for
     * dragging, and, divided by 1000, the length given to the event replayer.
     */
    private int totalDuration;
    /**
     * Last known playback position, written by the progress timer and by user drags; the event
     * replayer's clock derives its time from it.
     */
    private int playPosition = 0;
    /**
     * Created and started in enterRoom; gift messages are fed into it, it is released when the
     * finish view appears, and its timer is cancelled in onDestroy.
     */
    private RoomMsgTimerManager recordMessageManager;
    private SlideClosableRelativeLayout slideLayout;
    private RelativeLayout watermarkLayout;
    private TextView watermarkText;
    protected GiftWallView giftWall;
    /**
     * Set together with liveInfoLoaded by bindRoomModel.
     */
    public LiveModel currentLive = null;
    public boolean liveInfoLoaded = false;
    private TipPopup shareTipDialog;
    private TipPopup clippingTipDialog;
    /**
     * Turned off the first time showErrorView runs, after which sendLikeHeart does nothing.
     */
    private boolean likeEnabled = true;
    /**
     * Set when remoteLiveListener handles a message from another sender; once true, sendGift2
     * sends nothing.
     */
    private boolean remoteRoomActive = false;

    private LiveEventPlayer eventPlayer;
    private LiveRecordErrorView errorView;
    private LiveRecordNonetView nonetView;
    /**
     * Set in onCreate and used as the base for the watch duration reported by onRoomClosed.
     */
    public long startTime = -1L;
    /**
     * onRoomClosed reports watch stats only while this is still -1.
     */
    public long endTime = -1L;

    /**
     * Posted 1500 ms after the very first room entry; it shows the share tip for 5000 only if the
     * share button is visible at the moment it runs.
     */
    private Runnable showShareTipRunnable = new Runnable() {

        @Override
        public void run() {
            // The check happens when the runnable runs, not when it is posted, so a button hidden
            // in the meantime gets no tip.
            if (operView != null && operView.shareButton.getVisibility() == View.VISIBLE) {
                shareTipDialog = TipDialogs.showTip(hostActivity,
                        operView.shareButton, ResourceUtils.getString(R.string.live_share_tip), 5000, true, TipPopup.STYLE_DEFAULT);
            }
        }
    };
    /**
     * Progress timer and its task come as a pair: startProgressTimer creates both,
     * stopProgressTimer cancels and nulls both.
     */
    private DelayedTaskRunner timer = null;
    private DelayedRunnable timerTask = null;

    /**
     * Registered for dispatcher message 3050; a message whose data object is this fragment is
     * ignored, so only a dispatch from another sender marks the room as taken over and closes it.
     */
    private MessageListener remoteLiveListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            if (dataobj != LiveRecordFragment.this) {
                remoteRoomActive = true;
                onRoomClosed();
            }
        }
    };
    /**
     * Same pattern as the share tip but anchored on the clipping button, which may be null, so it
     * is checked before its visibility.
     */
    private Runnable showClippingTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (operView != null && operView.clippingButton != null && operView.clippingButton.getVisibility() == View.VISIBLE) {
                clippingTipDialog = TipDialogs.showTip(hostActivity, operView.clippingButton, ResourceUtils.getString(R.string.click_clipping_tip_str), 5000, true, TipPopup.STYLE_DEFAULT);
            }
        }
    };


    /**
     * Shows the share-activity tip with text from the share template, at most once per calendar
     * day as checked in releaseDelegates.
     */
    private class ShareTipTask implements Runnable {
        private String tipText;

        public ShareTipTask(String tipText) {
            super();
            this.tipText = tipText;
        }

        @Override
        public void run() {
            if (operView != null && operView.shareButton.getVisibility() == View.VISIBLE) {
                int[] location = new int[2];
                operView.getLocationOnScreen(location);
                // The tip shows only when the top of operView is at or below the screen height
                // minus its own height; for a 1920 px screen and a 200 px operView it needs a top
                // of at least 1720.
                if (location[1] >= ScreenUtils.getScreenHeight(hostActivity) - operView.getHeight()) {
                    shareTipDialog = TipDialogs.showTip(hostActivity,
                            operView.shareButton, tipText, 5000, true,
                            TipPopup.STYLE_DEFAULT);
                    // This timestamp is what releaseDelegates compares with DateUtils.isSameDay,
                    // so writing it only after a real show lets a skipped tip be tried again on
                    // the next entry.
                    LocalCacheFactory.PrefLong showShareTipTime = LocalCacheFactory.getPrefLong("SHARE_ACTIVITY_TIP_SHOW_TIME", 0L);
                    showShareTipTime.set(System.currentTimeMillis());
                }
            }
        }

    }

    // Join point for the AspectJ-woven onClick
    private static void initJoinPoints() {
        // Describes onClick as a public void method taking one View named v, so the aspect sees
        // the same signature as the declared method.
        Factory factory = new Factory("LiveRecordFragment.java", LiveRecordFragment.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.fragment.LiveRecordFragment",
                        "android.view.View", "v", "", "void"), 877);
    }

    /**
     * The bundle is expected to carry the LiveModel under "LIVE_MODEL", which onCreate reads.
     */
    public static LiveRecordFragment newInstance(Bundle bundle) {
        LiveRecordFragment f = new LiveRecordFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments or without a model, liveModel is not set here and liveId stays null.
        Bundle argument = getArguments();
        if (argument != null) {
            liveModel = (LiveModel) argument.getSerializable("LIVE_MODEL");
            if (liveModel != null) {
                liveId = liveModel.id;
            }
        }
        // Taken here rather than on entering the room, so the reported watch time also covers view
        // setup.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration happens once the activity exists and is undone by unregisterListeners in
        // onDestroy.
        registerListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts playback, which does nothing once the record has finished, and reattaches the
        // display if a surface exists.
        onResumePlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing only detaches the display; the player and its stream are kept so onResume can
        // reattach them.
        onPausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners go first so dispatcher and EventBus messages stop reaching the fragment while
        // it tears the player down.
        unregisterListeners();
        hideRoomAndStopChat();
        stopPlayer();
        if (giftWall != null) {
            giftWall.release();
        }
        // When a finish view is showing, onRoomClosed still runs so stats are reported and the
        // host activity is finished.
        if (finishView != null) {
            onRoomClosed();
        }
        if (recordMessageManager != null) {
            recordMessageManager.cancelTimer();
        }
    }

    @Override
    protected void enterRoom(LiveModel model, String from) {
        super.enterRoom(model, from);
        // The tip text view lives in the activity layout, not in this fragment's root view.
        infoTextView = (TextView) getActivity().findViewById(R.id.txt_live_tip);
        this.releaseDelegates();
        // Each channel comes from nextInt(255), so it lies from 0 to 254; this colour tints every
        // heart this viewer sends in sendLikeHeart.
        Random random = new Random();
        HeartColor tmpHeartColor = new HeartColor();
        tmpHeartColor.R = random.nextInt(255);
        tmpHeartColor.G = random.nextInt(255);
        tmpHeartColor.B = random.nextInt(255);
        this.heartColor = tmpHeartColor;
        // The join result arrives in joinRecordCallback and can still mark the record bad after
        // playback has begun.
        LiveRecordCtrl.joinRecord(joinRecordCallback, this.getLiveId()).subscribe();
        // 如果无网络，完全显示房间UI，等待点击重连
        if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            // With no network the room UI is shown at once and the no-network overlay is placed on
            // top, waiting for the user to replay or close.
            onEnterRoomFast();
            showNoNetworkView();
        }

        // Without a record URL, bindRoomModel is never called, so recordUrl stays unset and the
        // error view replaces playback.
        if (liveModel != null && !StringUtils.isBlank(liveModel.record_url)) {
            // bindRoomModel fills creator, views and recordUrl, which the surface listener needs
            // to start playback.
            this.bindRoomModel(liveModel);
        } else {
            // Marking the record bad here also makes onSurfaceTextureAvailable skip player setup.
            this.recordBad = true;
            this.showErrorView("");
        }
        //初始化采集 中控制消息
        recordMessageManager = RoomMsgTimerManager.newInstance();
        recordMessageManager.startTimer();
        recordMessageManager.setListener(this);
    }


    /**
     * Assigned in enterRoom; while null, sendLikeHeart posts hearts without a colour.
     */
    public HeartColor heartColor = null;

    /**
     * Schedules first-use tips: on the very first entry only the share tip, 1500 ms later; on
     * later entries the clipping tip once and, when the share template has content, the
     * share-activity tip at most once per day.
     */
    protected void releaseDelegates() {
        boolean hasShareTip = PreferenceManager.getInstance().getBoolean("has_share_tip", false);
        if (!hasShareTip) {
            mainHandler.postDelayed(showShareTipRunnable, 1500L);
            // The flag is committed before the delayed tip runs, so the next entry takes the other
            // branch even if the tip was skipped because the button was hidden.
            PreferenceManager.getInstance().putBoolean("has_share_tip", true);
            PreferenceManager.getInstance().commit();
        } else {
            boolean hasClippingTip = PreferenceManager.getInstance().getBoolean("HAS_CLIPPING_TIP", false);
            if (!hasClippingTip) {
                showClippingTip();
                PreferenceManager.getInstance().putBoolean("HAS_CLIPPING_TIP", true);
                PreferenceManager.getInstance().commit();
            }
            ShareMarkModel shareMark = TemplateManager.getInstance().getShareMark();
            if (shareMark != null && !TextUtils.isEmpty(shareMark.content)) {
                LocalCacheFactory.PrefLong showShareTipTime = LocalCacheFactory.getPrefLong("SHARE_ACTIVITY_TIP_SHOW_TIME", 0L);
                // The stored time starts at 0, which falls on a different day, so the first check
                // always schedules the tip; a tip already shown earlier today is skipped.
                if (!DateUtils.isSameDay(System.currentTimeMillis(), showShareTipTime.get())) {
                    mainHandler.postDelayed(new ShareTipTask(shareMark.content), 1500L);
                }
            }
        }
    }

    protected void showClippingTip() {
        // The clipping tip is offered only inside LiveRecordActivity and only when the oper view
        // has a clipping button.
        if (getActivity() != null && getActivity() instanceof LiveRecordActivity) {
            if (operView != null && operView.clippingButton != null) {
                mainHandler.postDelayed(showClippingTipRunnable, 1500L);
            }
        }
    }

    @Override
    protected void markInRoom() {

    }

    private void showNoNetworkView() {
        // Replay and close on this overlay call back into onReplay and onClose.
        this.nonetView = new LiveRecordNonetView(hostActivity);
        this.nonetView.setReplayListener(this);
        this.nonetView.setCloseListener(this);
        this.nonetView.setBackgroundColor(hostActivity.getResources().getColor(R.color.inke_color_11));
        if (getActivity() != null) {
            RelativeLayout.LayoutParams finishLayParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            ViewGroup finishViewContainer = (ViewGroup) getActivity().findViewById(R.id.finish_container);
            // Unlike the error and finish views, this overlay is added without clearing the
            // container first.
            finishViewContainer.addView(nonetView, finishLayParams);
        }
    }

    /**
     * Each call disables likes, but the view is built only once; a second call returns after that
     * step. operView must already be set by initViews.
     */
    private void showErrorView(String errorMessage) {
        if (getActivity() == null) {
            return;
        }
        likeEnabled = false;
        if (this.errorView != null) {
            return;
        }
        // The gift wall is released so it can no longer send gifts behind the error overlay.
        if (this.giftWall != null) {
            this.giftWall.release();
        }
        operView.dismissPopup();
        errorView = new LiveRecordErrorView(hostActivity);
        errorView.setFragment(this);
        errorView.setLiveModel(liveModel);
        RelativeLayout.LayoutParams finishLayParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        ViewGroup finishViewContainer = (ViewGroup) getActivity().findViewById(R.id.finish_container);
        // Replaces whatever overlay is currently shown, such as the no-network view.
        finishViewContainer.removeAllViews();
        finishViewContainer.addView(errorView, finishLayParams);
    }

    /**
     * Called on video event 6 to remove any error, finish or no-network overlay once the video is
     * ready.
     */
    private void clearFinishContainer() {
        if (getActivity() == null) {
            return;
        }
        ViewGroup finishViewContainer = (ViewGroup) getActivity().findViewById(R.id.finish_container);
        finishViewContainer.removeAllViews();
    }

    /**
     * Shown after the record plays to the end; it hides the room controls, lays the finish view
     * over them with the viewer count and recordBad flag, then releases the message timer manager.
     */
    private void showFinishView() {
        if (getActivity() == null) {
            return;
        }
        if (this.giftWall != null) {
            this.giftWall.release();
        }
        operView.dismissPopup();
        // 发送信号量通知刷新界面
        EventBus.getDefault().post(new ReloadSignal());

        setControlsVisible(false);
        this.finishView = new LiveRecordFinishView(hostActivity);
        ((LiveRecordFinishView) this.finishView).setReplayListener(this);
        ((LiveRecordFinishView) this.finishView).bindLiveData(this.getLiveId(), this, this.liveModel);
        ((LiveRecordFinishView) this.finishView).setUserNum(usersView.getRecordUserNum());
        ((LiveRecordFinishView) this.finishView).setRecordBad(recordBad);
        RelativeLayout.LayoutParams finishLayParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        ViewGroup finishViewContainer = (ViewGroup) getActivity().findViewById(R.id.finish_container);
        finishViewContainer.removeAllViews();
        finishViewContainer.addView(this.finishView, finishLayParams);
        this.releaseRoomResources();
    }

    /**
     * Uses GONE, so the hidden controls also give up their layout space; chatterView and
     * roomCommercialDelegate are null-checked, the other views are expected from initViews.
     */
    private void setControlsVisible(boolean visible) {
        usersView.setVisibility(visible ? View.VISIBLE : View.GONE);
        accountView.setVisibility(visible ? View.VISIBLE : View.GONE);
        guardView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (chatterView != null) {
            chatterView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        playerSeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        operView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (roomCommercialDelegate != null) {
            roomCommercialDelegate.setRoomHeartVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getLayoutId3() {
        return R.layout.fragment_liverecord;
    }

    @Override
    public String getLiveId() {
        return liveId;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Views are looked up in the host activity rather than in rootView, so this only works
        // after the activity layout holds them.
        surfaceControlLayout = (RoomSurfaceControlLayout) getActivity().findViewById(R.id.texture_container);
        textureView = (TextureView) getActivity().findViewById(R.id.texture_view);
        // The listener decides when playback starts, because the player needs a Surface from this
        // TextureView.
        textureView.setSurfaceTextureListener(new SurfaceListener());
        textureView.setKeepScreenOn(true);
        roomEmptyView = getActivity().findViewById(R.id.room_empty);
        clickView = getActivity().findViewById(R.id.click_view);
        watermarkLayout = (RelativeLayout) getActivity().findViewById(R.id.scroll_watermark);
        watermarkText = (TextView) getActivity().findViewById(R.id.live_scroll_watermark);
        // Taps on the empty video area reach handleClick and send a like heart.
        clickView.setOnClickListener(this);
        // Unlike the other views, the gift wall is found in this fragment's own root view.
        giftWall = (GiftWallDelegate) this.rootView.findViewById(R.id.giftwall_delegate);
        // The builder reads liveModel.creator directly, so it is set up only for a model with a
        // creator. The record room uses 2 rows by 4 columns with continuous sending turned off.
        if (liveModel != null && liveModel.creator != null) {
            GiftWallDelegate.Builder builder = new GiftWallDelegate.Builder(getContext())
                    .setRow(2)
                    .setColumn(4)
                    .setBottomColor(R.drawable.indicator_giftwall_selector)
                    .setBgColor(R.color.business_giftwall_item_color)
                    .setType("gift_wall_liverecord")
                    .setLiveUid(liveModel.creator.id)
                    .setLiveId(liveModel.id)
                    .setSliderColor(R.color.business_giftwall_color)
                    .setDisableContinueSend(true)
                    .setListener(this);
            // Without a creator the wall is found but never initialised.
            giftWall.setBuilder(builder).init();
        }
        slideLayout = (SlideClosableRelativeLayout) getActivity().findViewById(R.id.slide_layout);
        this.initSlideLayout();
        usersView = (RoomUsersView) getActivity().findViewById(R.id.users_container);
        this.usersView.setRoomUsersModel(usersState);
        this.usersView.setPrivateChatListener(this);
        this.usersView.setData(getLiveId());
        this.usersView.setRecord(true);
        this.usersView.setFrom(this.enterFrom);
        chatterView = (RoomChatterView) getActivity().findViewById(R.id.room_chatter_view);
        chatterView.setOnClickListener(this);
        chatterView.setLiveId(this.getLiveId());
        // The RoomManager singleton keeps this record's id as the current room for other
        // components.
        RoomManager.ins().roomId = getLiveId();
        operView = (LiveRecordOperView) getActivity().findViewById(R.id.oper_container);
        operView.setOnOperBtnClickListener(this);
        operView.setVideoCtrlClickListener(this);
        // Disabled until video event 6 shows that the stream is ready.
        if (operView.pausePlayButton != null) {
            operView.pausePlayButton.setEnabled(false);
        }
        // The delete button is offered only when the viewer is the record's creator.
        if (liveModel != null && liveModel.creator != null && liveModel.creator.id == UserManager.getInstance().getUid()) {
            operView.showDeleteButton();
        } else {
            operView.hideDeleteButton();
        }
        accountView = (RoomAccountView) getActivity().findViewById(R.id.gold_count_container);
        accountView.sourceType = "record";
        this.getLiveId();
        playerSeekBar = (SeekBar) getActivity().findViewById(R.id.player_seekbar);
        playerSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // The button starts with the play icon because nothing is playing yet.
        this.updatePlayIcon(false);
        playTimeText = (TextView) getActivity().findViewById(R.id.txt_play_time);
        // When RoomConfig is enabled, the slide layout and watermark are padded by the status bar
        // height so they start below it.
        if (RoomConfig.isEnabled()) {
            slideLayout.setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);
            watermarkText.setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);
        }
    }

    /**
     * Keeps the scrolling watermark visible exactly when the slide layout is closed, through the
     * scroll-end, close and open callbacks.
     */
    private void initSlideLayout() {
        slideLayout.setSlidingCloseMode(2);
        // The whole screen is the hit area for sliding open.
        slideLayout.setSlidingOpenHitRect(0, 0, DensityUtils.getScreenWidth(ResourceUtils.getContext()),
                DensityUtils.getScreenHeight(ResourceUtils.getContext()));
        slideLayout.setOnSlidingScrollListener(new SlideClosableRelativeLayout.OnSlidingScrollListener() {
            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScrollEnd() {
                if (!slideLayout.isOpen()) {
                    watermarkLayout.setVisibility(View.VISIBLE);
                } else {
                    watermarkLayout.setVisibility(View.GONE);
                }
            }
        });

        slideLayout.setOnSlidingCloseListener(new SlideClosableRelativeLayout.OnSlidingCloseListener() {
            @Override
            public void onSlidingClose() {
                watermarkLayout.setVisibility(View.VISIBLE);
            }
        });

        slideLayout.setOnSlidingOpenListener(new SlideClosableRelativeLayout.OnSlidingOpenListener() {
            @Override
            public void onSlidingOpen() {
                watermarkLayout.setVisibility(View.GONE);
            }
        });

        // The layout starts in the open state, in which the callbacks keep the watermark hidden.
        slideLayout.setInitSlidingOpenState(true);
    }

    /**
     * EventBus registration is guarded so a second call does not register twice; the dispatcher
     * registrations have no such guard. Presenters come from the base class.
     */
    protected void registerListeners() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        MessageDispatcher.getInstance().register(3026, finishListener);
        MessageDispatcher.getInstance().register(3050, this.remoteLiveListener);
        MessageDispatcher.getInstance().register(50002, livePresenter);
        MessageDispatcher.getInstance().register(50003, statePresenter);
        MessageDispatcher.getInstance().register(50000, messagePresenter);
        MessageDispatcher.getInstance().register(50001, roomPresenter);
    }


    /**
     * Mirrors registerListeners with the same message ids, so the two lists must be changed
     * together.
     */
    protected void unregisterListeners() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        MessageDispatcher.getInstance().unregister(3026, finishListener);
        MessageDispatcher.getInstance().unregister(3050, this.remoteLiveListener);
        MessageDispatcher.getInstance().unregister(50002, livePresenter);
        MessageDispatcher.getInstance().unregister(50003, statePresenter);
        MessageDispatcher.getInstance().unregister(50000, messagePresenter);
        MessageDispatcher.getInstance().unregister(50001, roomPresenter);
    }

    /**
     * Copies only the gift id and level progress, which is what the gift wall update in
     * sendGiftCallback carries; level_info must exist on a new GiftModel.
     */
    private GiftModel toGiftModel(GiftDynamicInfo info) {
        GiftModel gm = new GiftModel();
        gm.id = info.gift_id;
        gm.level_info.giftLevel = info.gift_level;
        gm.level_info.curLevelExp = info.cur_level_exp;
        gm.level_info.fullLevelExp = info.full_level_exp;
        return gm;
    }

    /**
     * Shared exit for close buttons, back key, dispatcher messages, FinishSignal, delete and
     * onDestroy; stats are reported at most once, guarded by statsReported.
     */
    @Override
    public void onRoomClosed() {
        if (endTime == -1L && !statsReported) {
            // The duration is wall time since onCreate; for example startTime 10000 and now 70000
            // report 60000 with cause 2. The long difference is cast to int.
            reportWatchStats((int) (System.currentTimeMillis() - startTime), 2);
            statsReported = true;
        }
        if (videoPlayer != null) {
            stopPlayer();
        }
        hideRoomAndStopChat();
        // Finishing the activity is what actually leaves the screen; hostActivity is null-checked
        // because this can run late in teardown.
        if (hostActivity != null) {
            hostActivity.finish();
        }
    }

    /**
     * Sends the record stream report with the host part of recordUrl as the domain; a blank URL or
     * a parse error leaves the domain empty.
     */
    private void reportWatchStats(int duration, int cause) {
        String domain = "";
        try {
            if (!StringUtils.isBlank(recordUrl)) {
                Uri uri = Uri.parse(recordUrl);
                if (uri != null) {
                    domain = uri.getHost();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        LiveTrackReporter.sendRecordStreamOpenAsync(
                getLiveId(), duration, cause, domain, "1");

    }


    /**
     * Resets the chat view and brings the empty-room view to the front so the room looks closed.
     */
    private void hideRoomAndStopChat() {
        if (chatterView != null) {
            chatterView.resetForRoom(false);
        }
        if (roomEmptyView != null) {
            roomEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registered for dispatcher message 3026; unlike remoteLiveListener it closes the room
     * whatever the sender.
     */
    private MessageListener finishListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            LiveRecordFragment.this.onRoomClosed();
        }
    };

    private boolean statsReported = false;
    /**
     * Acts only when dm_error is 0: stat 1 keeps the record playable, any other stat stops the
     * player, shows the error view and disables pause/play. Null responses and failures are
     * ignored.
     */
    private HttpCallback<ObjectResponse<JoinRecordResult>> joinRecordCallback = new HttpCallback() {
        @Override
        public void onSuccess(BaseHttpResponse response) {
            handleResponse((ObjectResponse<JoinRecordResult>) response);
        }

        public void handleResponse(ObjectResponse<JoinRecordResult> rs) {
            if (rs == null) return;
            JoinRecordResult model = rs.getData();
            if (model == null) return;
            if (model.dm_error == 0) {
                if (model.stat == 1) {
                    recordBad = false;
                } else {
                    recordBad = true;
                    if (videoPlayer != null) {
                        stopPlayer();
                    }
                    showErrorView("");
                    // Disabled again because a later video event 6 could have enabled it.
                    if (operView.pausePlayButton != null) {
                        operView.pausePlayButton.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void onFail(int errCode, String err) {
        }
    };

    /**
     * On success, echoes the sent gift into the room as a type 8 message from the current user,
     * then refreshes the balance; any dynamic gift info is posted as a gift wall update so levels
     * redraw.
     */
    private HttpCallback<ObjectResponse<SendGiftModel>> sendGiftCallback = new HttpCallback() {
        @Override
        public void onSuccess(BaseHttpResponse response) {
            handleResponse((ObjectResponse<SendGiftModel>) response);
        }

        public void handleResponse(ObjectResponse<SendGiftModel> rs) {
            if (rs == null || rs.getData() == null) {
                return;
            }

            SendGiftModel model = rs.getData();
            if (model != null && model.dm_error == 0) {
                ServerGiftModel serverGiftModel = model.serverGiftModel;
                if (serverGiftModel != null) {
                    // liveModel.id is read here, so a gift callback assumes a bound model.
                    PublicMessage pmsg = new PublicMessage(liveModel.id);
                    pmsg.type = 8;
                    pmsg.fromUser = UserManager.getInstance().getCurrentUser();
                    // The echoed gift is given sequence 1 before it is shown.
                    serverGiftModel.seq = 1;
                    pmsg.gift = serverGiftModel;
                    // The text uses the repeat count and gift name, for example repeat 3 and the
                    // gift's name fill the two slots of room_send_gift.
                    pmsg.content = ResourceUtils.getFormattedString(R.string.room_send_gift, String.valueOf(serverGiftModel.repeat), serverGiftModel.name);
                    EventBus.getDefault().post(new PublicMessageHolder(pmsg));
                    // Also fed to the timer manager, the same as gifts replayed from the
                    // recording.
                    recordMessageManager.dispatchMessage(pmsg);

                    BalanceManager.getInstance().refreshBalance();
                    accountView.refresh();
                }
                GiftDynamicInfo info = model.giftDynamicInfo;
                if (info != null) {
                    RoomGiftWallUpdate giftWallUpdate = new RoomGiftWallUpdate();
                    // Update type 62 is the value the gift wall update event carries here; only
                    // one gift is included.
                    giftWallUpdate.tp = 62;
                    giftWallUpdate.gifts = new ArrayList<>();
                    giftWallUpdate.gifts.add(toGiftModel(info));
                    EventBus.getDefault().post(giftWallUpdate);
                }
            }
        }

        @Override
        public void onFail(int errCode, String err) {
            // Only error 701 is handled: first-charge users get the first-pay dialog, others a
            // confirm dialog whose right button opens charging and records a tracking event.
            if (errCode == 701) {
                //如果是首充用户
                if (PayChargeManager.getInstance().isFirstCharge()) {
                    // getContext is cast to Activity, so the fragment must be attached when this
                    // failure arrives.
                    FirstPayHintDialog mDialog = new FirstPayHintDialog((Activity) LiveRecordFragment.this.getContext(), "record", "no_money");
                    mDialog.show();
                }
                //如果不是首充用户
                else {
                    TipDialogs.showConfirmDialog(LiveRecordFragment.this.getActivity(), ResourceUtils.getString(R.string.global_tip), ResourceUtils.getString(R.string.charge_not_enough_goldcoin),
                            new InkeDialogTwoButton.ButtonListener() {
                                @Override
                                public void onRightBtnClicked(InkeDialogTwoButton inkeDialogTwoButton) {
                                    inkeDialogTwoButton.dismiss();
                                    ServiceCenter.get(ChargeService.class).openChargeFrom(LiveRecordFragment.this.getActivity(), "record", "no_money");
                                    TrackPayFirstRecharge model2 = new TrackPayFirstRecharge();
                                    model2.enter = "record";
                                    model2.stage = "neg";
                                    Trackers.getTracker().track(model2);
                                }

                                @Override
                                public void onLeftBtnClicked(InkeDialogTwoButton inkeDialogTwoButton) {
                                    inkeDialogTwoButton.dismiss();
                                }
                            }
                    );
                }
            }
        }
    };

    // Woven by AspectJ: the click runs through the visitor aspect before handleClick
    @Override
    public void onClick(View view) {
        // The join point carries this fragment as both this and target and the clicked view as the
        // argument.
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] args = {this, view, joinPoint};
        // The closure receives the fragment, view and join point in that order, matching the
        // parameters of handleClick; the aspect wraps the click handling.
        aspect.aroundOnClick(new LiveRecordFragmentClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static so the click closure can call it with the fragment passed in; it dispatches on the
     * clicked view's id.
     */
    static final void handleClick(LiveRecordFragment fragment, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            // Taps on chat, room or the click overlay all send a like heart, which sendLikeHeart
            // ignores after an error.
            case R.id.public_chat_container:
            case R.id.room_view:
            case R.id.click_view:
                fragment.sendLikeHeart();
                break;

            case R.id.img_shutdown:
                fragment.onRoomClosed();
                break;

            // Toggles between paused and playing and stops or restarts the progress timer to
            // match; resuming calls the underlying media player's start directly.
            case R.id.img_pause_play:
                if (fragment.videoPlayer != null) {
                    boolean isPlaying = fragment.videoPlayer.isPlaying();
                    if (isPlaying) {
                        fragment.videoPlayer.pause();
                        fragment.stopProgressTimer();
                    } else {
                        fragment.videoPlayer.ijkMediaPlayer.start();
                        fragment.startProgressTimer();
                    }
                    // !isPlaying is the state after the toggle, so the icon shows stop while
                    // playing and play while paused.
                    fragment.updatePlayIcon(!isPlaying);
                }
                break;

            case R.id.img_delete:
                fragment.showDeleteDialog();
                break;

            case R.id.img_like:
                TrackGiftBox giftBoxTrack = new TrackGiftBox();
                giftBoxTrack.enter = GiftWallTypes.getSourceName("gift_wall_liverecord");
                Trackers.getTracker().track(giftBoxTrack);
                fragment.showGiftWall();
                break;

            case R.id.img_shareroom: // 分享
                // Fast repeated taps are ignored so only one share dialog opens.
                if (!ClickUtils.isFastClick(view)) {
                    if (fragment.liveModel != null) {
                        fragment.setRole(ShareDispatcher.getShareParams(fragment.liveModel));
                        DMGT.showRoomShareDialog(fragment.hostActivity, fragment.liveModel, true, "record", "", 0);
                    } else {
                        ToastUtils.show(ResourceUtils.getContext().getString(R.string.inke_share_error));
                    }
                }
                break;

            case R.id.img_clipping: // 剪辑
                // A bad record cannot be clipped; the user gets a toast instead.
                if (fragment.recordBad) {
                    ToastUtils.show(ResourceUtils.getString(R.string.live_record_failed_str));
                } else {
                    // When a phone binding is needed and an activity exists, the bind dialog is
                    // shown and the click ends there; without an activity the flow falls through
                    // to clipping.
                    if (PhoneBindManager.getInstance().needPhoneBind()) {
                        Activity activity = fragment.getActivity();
                        if (activity != null) {
                            ShortVideoPhoneBindDialog phoneBindDialog = new ShortVideoPhoneBindDialog(activity);
                            phoneBindDialog.show();

                            return;
                        }
                    }

                    ShortVideoNavigator.openVideoClipping(fragment.hostActivity, fragment.liveModel, "SHORT_VIDEO_RECORD_FROM_LIVE_RECORD_CLIPPING");
                }

                break;
            default:
                break;
        }
    }

    /**
     * The right button sends the delete request, dismisses the dialog and closes the room at once,
     * without waiting for the server; failures show only a toast from deleteRecordCallback.
     */
    public void showDeleteDialog() {
        final InkeDialogTwoButton inkeDialogTwoButton = InkeDialogTwoButton.newInstance(getContext());
        inkeDialogTwoButton.setTitle(getResources().getString(R.string.delete_record_video_sure));
        inkeDialogTwoButton.setContent(getResources().getString(R.string.delete_short_video_unback));
        inkeDialogTwoButton.setOnBtnClickListener(new InkeDialogTwoButton.ButtonListener() {
            @Override
            public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                inkeDialogTwoButton.dismiss();
            }

            @Override
            public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                LiveRecordFragment.this.deleteRecord();
                inkeDialogTwoButton.dismiss();
                LiveRecordFragment.this.onRoomClosed();
            }
        });
        inkeDialogTwoButton.show();
    }

    /**
     * Posts a type 2 LikeMessage with a random heart image and this viewer's colour, or no colour
     * when heartColor is null.
     */
    @Override
    protected void sendLikeHeart() {
        if (!likeEnabled) {
            return;
        }
        int imageRsId = LikeResourceManager.getInstance().getRandomResourceId();
        if (this.heartColor == null) {
            EventBus.getDefault().post(new LikeMessage(2, imageRsId, null));

        } else {
            EventBus.getDefault().post(new LikeMessage(2, imageRsId, this.heartColor.getRgb()));
        }
    }

    /**
     * A record joins no socket room; the room it leaves is the record's live id.
     */
    @Override
    protected String getRoomType() {
        return getLiveId();
    }

    /**
     * Needs operView and usersView from initViews; publishes the model and creator to
     * RoomManager's singleton and usersState so other room components see them.
     */
    @Override
    protected void bindRoomModel(LiveModel model) {
        this.liveModel = model;
        RoomManager.ins().currentLive = this.liveModel;
        this.operView.setData(model);

        this.currentLive = this.liveModel;
        // Marks the live info as loaded for code that reads the public currentLive.
        this.liveInfoLoaded = true;

        this.creator = this.liveModel.creator;
        RoomManager.ins().creator = this.creator;
        this.usersState.creator = this.creator;
        this.usersView.setCreator(this.creator);
        // fallbackImage fills the cover only when it is non-empty and the current image is empty.
        if (!TextUtils.isEmpty(fallbackImage) && TextUtils.isEmpty(liveModel.image)) {
            liveModel.image = fallbackImage;
        }
        this.usersView.setLiveModel(model);
        // This call is where recordUrl is taken from the model.
        this.bindCreatorInfo(model);
        // Starts from a 150 dp commercial height, which setCommercialHeight may enlarge.
        this.setCommercialHeight((int) ResourceUtils.getApplicationContext().getResources().getDimension(R.dimen.dimens_dip_150));
        if (this.creator != null && this.liveModel != null) {
            // Guard data needs both the creator id and the live id, so it is loaded only when both
            // exist.
            this.guardView.setData(this.creator.id, this.liveModel.id, GuardTrackLogger.getLiveType(this.liveModel));
            this.guardView.loadGuardStar(this.creator.id);
        }
    }

    /**
     * Adds 20 dp when the reported screen aspect ratio is below 0.53, for example 0.5, and also
     * caps the chat view at the final height.
     */
    @Override
    protected void setCommercialHeight(int height) {
        // Extra room on tall screens
        if (ScreenUtils.getScreenAspectRatio(getActivity())
                < 0.53) {
            height += DensityUtils.dpToPx(getContext(),
                    20.0F);
        }
        super.setCommercialHeight(height);
        if (chatterView != null) {
            chatterView.setMaxHeight(height);
        }
    }

    /**
     * Refuses when gifting is forbidden in the room; otherwise hides the chat, seek bar, time text
     * and oper view as INVISIBLE so the layout keeps its place, and onHide restores them.
     */
    protected void showGiftWall() {
        if (RoomManager.ins().isForbidGift) {
            ToastUtils.show(ResourceUtils.getString(R.string.room_live_forbidgift));
            return;
        }

        if (chatterView != null) {
            chatterView.setVisibility(View.INVISIBLE);
        }
        playerSeekBar.setVisibility(View.INVISIBLE);
        playTimeText.setVisibility(View.INVISIBLE);
        operView.setVisibility(View.INVISIBLE);

        giftWall.show();

        // The oper view's popup is dismissed 500 ms after the wall opens.
        mainHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        operView.dismissPopup();
                    }
                },
                500L
        );
    }

    /**
     * true picks the stop drawable and false the play drawable, so the icon shows the action
     * opposite to the current state.
     */
    private void updatePlayIcon(boolean isPlaying) {
        int resourceId = isPlaying ? R.drawable.record_room_stop_selector : R.drawable.record_room_play_selector;
        setPlayIcon(resourceId);
    }

    private void setPlayIcon(int resourceId) {
        if (operView.pausePlayButton != null) {
            operView.pausePlayButton.setImageResource(resourceId);
        }
    }

    /**
     * Fills the account view and delegates when a creator is known, and hides the like button when
     * the viewer is the creator.
     */
    protected void bindCreatorInfo(LiveModel liveModel) {
        if (creator != null) {
            accountView.setData(this.creator.id, liveModel);
            if (creator.id == UserManager.getInstance().getUid()) {
                operView.hideLikeButton();
            }

            updateDelegates(creator, UserManager.getInstance().getCurrentUser());
        }
        // recordUrl comes from the field liveModel, not the parameter. bindRoomModel sets both to
        // the same model before calling this.
        this.recordUrl = this.liveModel.record_url;
        Logger.debug("onLiveInfoGotten:model.buz_url:: %s", liveModel.buz_url);
    }

    /**
     * Schedules one LikeMessage per heart, 300 ms apart starting at 300 ms; for 3 hearts they fire
     * at 300, 600 and 900 ms, and a count of 0 or less schedules none.
     */
    private void sendHeartAnimations(int hearts, final PublicMessage msg) {
        if (msg == null) return;
        long delay = 0L;
        for (int i = 0; i < hearts; i++) {
            delay += 300L;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (msg.heartColor == null) {
                        EventBus.getDefault().post(new LikeMessage(2, msg.like_id, null));
                    } else {
                        EventBus.getDefault().post(new LikeMessage(2, msg.like_id, msg.heartColor.getRgb()));
                    }
                }
            }, delay);
        }
    }

    /**
     * Called from the finish or no-network overlay; recordFinished is cleared before
     * startPlayback, which creates a new player because stopPlayer dropped the old one.
     */
    @Override
    public void onReplay() {
        setControlsVisible(true);
        this.recordFinished = false;
        // The controls are shown again even when the fragment has lost its activity.
        if (getActivity() == null)
            return;
        ViewGroup finishViewContainer = (ViewGroup) getActivity().findViewById(R.id.finish_container);
        finishViewContainer.removeAllViews();
        // 如果无网络，完全显示房间UI，等待点击重连
        if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            // Still offline, so the no-network overlay is shown again instead of starting
            // playback.
            showNoNetworkView();
        } else {
            startPlayback();
            // Replay restarts from the start of the stream, so the seek bar is reset to 0.
            playerSeekBar.setProgress(0);
            if (operView.pausePlayButton != null) {
                operView.pausePlayButton.setImageResource(R.drawable.record_room_stop);
            }
        }
    }

    @Override
    public void onClose() {
        // Closing goes through the shutdown button's click so it takes the same path as a tap on
        // that button.
        operView.shutdownButton.performClick();
    }

    /**
     * Called when the finish view appears; it releases the timer manager but keeps the fragment's
     * other resources.
     */
    @Override
    public void releaseRoomResources() {
        if (recordMessageManager != null) {
            recordMessageManager.release();
        }
    }

    @Override
    public void onTimerPeriod() {

    }

    @Override
    public void onReply(UserModel model) {
        super.onReply(model);
    }

    @Override
    public void onPrivateChat(UserModel model) {
        super.onPrivateChat(model);
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Back first hides an open gift wall; only when the wall is closed does it close the room.
     */
    public void handleBackKey() {
        if (giftWall.isShowing()) {
            giftWall.hide(true);
        } else {
            this.onRoomClosed();
        }
    }

    /**
     * The text update is posted to mainHandler, so this can be called from any thread while the
     * view is touched only on the handler's thread.
     */
    public void updatePlayProgress(int curSeconds, int totalSeconds) {
        currentTimeSec = curSeconds;
        totalTimeSec = totalSeconds;
        mainHandler.post(updateTimeTextRunnable);
    }

    private Runnable updateTimeTextRunnable = new Runnable() {
        @Override
        public void run() {
            playTimeText.setText(TimeUtils.formatDuration((long) currentTimeSec) + "/"
                    + TimeUtils.formatDuration((long) totalTimeSec));
        }
    };


    @Override
    public void onShow2() {

    }

    @Override
    public void onGiftSelected(int giftId, GiftModel giftModel) {

    }

    /**
     * Restores what showGiftWall hid; the shutdown button is briefly disabled so the tap that
     * closed the wall does not also close the room.
     */
    @Override
    public void onHide(boolean isShowAnimation) {
        if (chatterView != null) {
            chatterView.setVisibility(View.VISIBLE);
        }
        playerSeekBar.setVisibility(View.VISIBLE);
        playTimeText.setVisibility(View.VISIBLE);
        operView.disableShutdownBriefly();
        operView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing once another sender has taken the room; creator must be set because its id is
     * the gift receiver.
     */
    @Override
    public void sendGift2(GiftSendParam param) {
        if (remoteRoomActive) {
            return;
        }
        param.liveType = 1;
        IMChatNetManager.sendGiftByType(this.sendGiftCallback, creator.id, 1, param).subscribe();
        // Send types 2, 3 and 5 close the wall after sending; other types keep it open.
        if (param.sendType == 2 || param.sendType == 3 || param.sendType == 5) {
            giftWall.hide(true);
        }
    }

    @Override
    public void sendContinueGiftEnd(ReqContinueGiftEndParam reqContinueGiftEndParam) {
    }

    @Override
    public void onDragStart() {
        // Dragging in the gift wall opens the charge page with the record source.
        ServiceCenter.get(ChargeService.class).openChargeFrom(hostActivity, "record", "click_charge");
    }

    @Override
    public void onDragEnd() {
        // The wall is closed before the diamond exchange dialog opens on top.
        giftWall.hide(true);
        DMGT.showDiamondExchangeDialog(getContext());
    }

    /**
     * A FinishSignal from EventBus closes the room like any other exit.
     */
    public void onEventMainThread(FinishSignal signal) {
        this.onRoomClosed();
    }

    /**
     * Disabling only marks a pending resume and does not pause playback here; enabling starts the
     * player only when both a player and a surface exist, otherwise the pending flag stays set for
     * the next enabling event.
     */
    public void onEventMainThread(EnableEvent event) {
        if (!event.getEnable()) {
            pendingResume = true;
        } else if (pendingResume) {
            if (videoPlayer != null && surface != null) {
                pendingResume = false;
                videoPlayer.start();
            }
        }
    }

    /**
     * Formats the creator id into the watermark text as HTML; the watermark layout is hidden here
     * and made visible by the slide layout callbacks.
     */
    public void showInkeId(LiveModel live) {
        if (live == null || live.creator == null) {
            return;
        }
        String inkeIdStr = String.valueOf(live.creator.id);
        if (!StringUtils.isBlank(inkeIdStr)) {
            inkeIdStr = String.format(hostActivity.getString(R.string.inke_id_format), inkeIdStr);
            Spanned spanned = Html.fromHtml(inkeIdStr);
            watermarkText.setText(spanned);
            watermarkLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Sends the delete request only when a model is bound; the result is handled by
     * deleteRecordCallback.
     */
    public void deleteRecord() {
        if (liveModel != null) {
            LiveRecordCtrl.deleteRecord(deleteRecordCallback, liveModel.id).subscribe();
        }
    }

    /**
     * A null response, null data or non-zero dm_error shows the failure toast; on success it posts
     * a LiveModelEvent for the deleted model and dispatches message 2087 so other screens can
     * react.
     */
    private HttpCallback<ObjectResponse<BaseModel>> deleteRecordCallback = new HttpCallback() {
        @Override
        public void onSuccess(BaseHttpResponse response) {
            handleResponse((ObjectResponse<BaseModel>) response);
        }

        public void handleResponse(ObjectResponse<BaseModel> rs) {
            if (rs == null) {
                ToastUtils.show(ResourceUtils.getString(R.string.live_record_delete_net_failure));
                return;
            }

            BaseModel model = rs.getData();
            if (model == null || model.dm_error != 0) {
                ToastUtils.show(ResourceUtils.getString(R.string.live_record_delete_net_failure));
                return;
            }
            EventBus.getDefault().post(new LiveModelEvent(liveModel));
            MessageDispatcher.getInstance().dispatch(2087, 0, 0, null);
        }

        @Override
        public void onFail(int errCode, String err) {
            ToastUtils.show(ResourceUtils.getString(R.string.live_record_delete_net_failure));
        }
    };

    /**
     * Set on the first video event 6; after that, a recreated surface rebuilds the event replayer
     * instead of waiting for event 6.
     */
    private boolean eventPlayerStarted = false;
    /**
     * Gives the event replayer its time as playPosition divided by 1000 with integer division, so
     * 65300 becomes 65.
     */
    private LiveEventPlayer.ReferenceClock clock = new LiveEventPlayer.ReferenceClock() {
        @Override
        public int getCurTime() {
            return playPosition / 1000;
        }
    };
    /**
     * Turns each replayed event into a PublicMessage: chat as type 1, the first like as type 2
     * with text, gifts as type 8 and system messages as type 3; repeat likes become heart
     * animations only.
     */
    private LiveEventPlayer.LiveEventListener eventListener =
            new LiveEventPlayer.LiveEventListener() {
                @Override
                public void onEvent(LiveEventPlayer.LiveEvent event) {
                    if (event == null) {
                        return;
                    }
                    if (event instanceof LiveEventPlayer.PubChatEvent) {

                        LiveEventPlayer.PubChatEvent chat = (LiveEventPlayer.PubChatEvent) event;
                        PublicMessage pmsg = new PublicMessage(liveId);
                        pmsg.type = 1;
                        pmsg.fromUser = chat.fromUser;
                        pmsg.toUserId = chat.toUserId;
                        pmsg.content = chat.content;
                        dispatchPublicMessage(pmsg);
                    } else if (event instanceof LiveEventPlayer.PraiseEvent) {
                        LiveEventPlayer.PraiseEvent like = (LiveEventPlayer.PraiseEvent) event;
                        PublicMessage msg = new PublicMessage(liveId);
                        msg.type = 2;
                        msg.heartColor = like.color;
                        // Repeat likes produce no chat line, only repeatCount heart animations in
                        // the sender's colour.
                        sendHeartAnimations(like.repeatCount, msg);
                    } else if (event instanceof LiveEventPlayer.FirstPraiseEvent) {
                        LiveEventPlayer.FirstPraiseEvent like = (LiveEventPlayer.FirstPraiseEvent) event;
                        PublicMessage pmsg = new PublicMessage(liveId);
                        pmsg.type = 2;
                        pmsg.fromUser = like.fromUser;
                        pmsg.heartColor = like.color;
                        pmsg.content = ResourceUtils.getString(R.string.live_liked);
                        dispatchPublicMessage(pmsg);
                    } else if (event instanceof LiveEventPlayer.SendGiftEvent) {
                        LiveEventPlayer.SendGiftEvent gift = (LiveEventPlayer.SendGiftEvent) event;
                        PublicMessage pmsg = new PublicMessage(liveId);
                        pmsg.type = 8;
                        pmsg.fromUser = gift.fromUser;
                        pmsg.rcv = gift.receiverId;
                        pmsg.content = gift.content;
                        pmsg.gift = gift.giftModel;
                        // The repeat count is copied only when the event carries a gift model.
                        if (pmsg.gift != null)
                            pmsg.gift.repeat = gift.repeatCount;
                        dispatchPublicMessage(pmsg);
                        // Only gift messages also go to the timer manager; chat, likes and system
                        // messages go only through dispatchPublicMessage.
                        recordMessageManager.dispatchMessage(pmsg);
                    } else if (event instanceof LiveEventPlayer.SysMsgEvent) {
                        LiveEventPlayer.SysMsgEvent sys = (LiveEventPlayer.SysMsgEvent) event;
                        PublicMessage pmsg = new PublicMessage(liveId);
                        pmsg.type = 3;
                        pmsg.content = sys.content;
                        dispatchPublicMessage(pmsg);
                    }
                }
            };


    /**
     * Tracks user drags only, clamping the position to the range 0 to totalDuration; for example
     * progress 400000 with a duration of 300000 gives 300000. The seek itself happens when the
     * drag ends.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }

            int mProgress = progress;

            if (mProgress <= 0) {
                mProgress = 0;
            }

            if (mProgress >= totalDuration) {
                mProgress = totalDuration;
            }

            playPosition = mProgress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A player may not exist after the record finished, so one is created before seeking.
            ensurePlayer();
            videoPlayer.Seek(playPosition);
            updatePlayProgress(playPosition, totalDuration);
            // The progress timer is stopped after seeking; the play button and video event 6 are
            // the paths that start it again.
            stopProgressTimer();
        }
    };

    /**
     * Event 3 shows the error view, event 6 sets up size, duration, controls and the event
     * replayer, and event 9 ends playback with the finish view; other events are ignored.
     */
    @Override
    public void onVideoEvent(int e) {
        switch (e) {
            case 3:
                showErrorView("");
                break;
            case 5:
                if (this.recordFinished) {
                }
                break;
            case 6:
                // Size is read only when a player exists; a zero width or height leaves
                // updateVideoSize without effect.
                if (videoPlayer != null) {
                    videoWidth = videoPlayer.ijkMediaPlayer.getVideoWidth();
                    videoHeight = videoPlayer.ijkMediaPlayer.getVideoHeight();
                }
                if (textureView != null) {
                    if (textureView.getVisibility() != View.VISIBLE) {
                        textureView.setVisibility(View.VISIBLE);
                    }
                }
                updateVideoSize();
                // Unlike the size read above, the player is not null-checked here.
                totalDuration = (int) videoPlayer.ijkMediaPlayer.getDuration();
                // The first event 6 creates and starts the event replayer for buz_url with the
                // duration in whole seconds; later ones only sync the icon with the player state.
                if (!eventPlayerStarted) {
                    eventPlayerStarted = true;
                    updatePlayIcon(true);
                    eventPlayer = new LiveEventPlayer(liveModel.buz_url,
                            totalDuration / 1000,
                            eventListener, clock);
                    eventPlayer.start();
                } else {
                    if (videoPlayer.isPlaying()) {
                        updatePlayIcon(true);
                    } else {
                        updatePlayIcon(false);
                    }
                }

                // Removes any overlay, including the no-network view, once the video is ready.
                this.clearFinishContainer();

                Logger.debug("onVideoEvent:curpos=", playPosition);
                startProgressTimer();
                // The seek bar maximum matches the duration, so seek progress and playPosition
                // share the same units.
                playerSeekBar.setMax((int) videoPlayer.ijkMediaPlayer.getDuration());

                operView.pausePlayButton.setEnabled(true);
                // Called here so the room UI appears only once the video is ready, unless the
                // no-network path already did it.
                onEnterRoomFast();

                break;
            case 9: {
                // Resetting the position before stopping means a replay starts from the beginning.
                recordFinished = true;
                playPosition = 0;
                stopPlayer();
                showFinishView();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Synchronized with the timer methods; it does nothing once finished, and sets the stream and
     * starts only when a URL exists and the player is not already playing.
     */
    private synchronized void startPlayback() {
        if (this.recordFinished) {
            return;
        }
        ensurePlayer();
        if (!TextUtils.isEmpty(this.recordUrl)) {
            videoPlayer.setStreamUrl(recordUrl, false);
            if (!videoPlayer.isPlaying()) {
                videoPlayer.start();
                startProgressTimer();
            }
        }
    }

    /**
     * Detaches the display before stop and release and drops the player reference, so the next
     * start builds a new player; the progress timer is stopped even when no player existed.
     */
    public void stopPlayer() {
        if (this.videoPlayer != null) {
            videoPlayer.setDisplay((Surface) null);
            videoPlayer.stop();
            videoPlayer.release();
            videoPlayer = null;
        }
        stopProgressTimer();
    }

    /**
     * Creates the player once with the application context, binds it to the current surface, which
     * may still be null, and routes its events to onVideoEvent.
     */
    private void ensurePlayer() {
        if (videoPlayer == null) {
            videoPlayer = new VideoPlayer(ResourceUtils.getApplicationContext());
            videoPlayer.setDisplay((Surface) null);
            videoPlayer.setDisplay(surface);
            videoPlayer.setEventListener(this);
        }
    }

    /**
     * The display is reattached only when a surface exists and RoomManager is not marked as in a
     * phone call.
     */
    private void onResumePlayback() {
        this.startPlayback();
        if (videoPlayer != null && surface != null && !RoomManager.ins().isPhoning) {
            videoPlayer.setDisplay(surface);
        }
    }


    /**
     * The display is detached only while the player is playing.
     */
    private void onPausePlayback() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.setDisplay((SurfaceHolder) null);
        }
    }

    /**
     * Any running timer is stopped first, so at most one exists; the task runs at once and then
     * every 1000 ms, updating progress only while playing and printing any exception.
     */
    private synchronized void startProgressTimer() {

        stopProgressTimer();

        timer = new DelayedTaskRunner();
        timerTask = new DelayedRunnable() {
            @Override
            public void run() {
                try {
                    if (videoPlayer != null && videoPlayer.isPlaying()) {
                        updateProgress((int) videoPlayer.ijkMediaPlayer.getCurrentPosition());
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        };
        timer.schedule(timerTask, 0L, 1000L);
    }


    /**
     * Safe to call repeatedly; both references are nulled so a later start creates fresh ones.
     */
    private synchronized void stopProgressTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.shutdown();
            timer = null;
        }
    }

    /**
     * Position, seek bar and time text all take the same player position value.
     */
    private void updateProgress(int curMillis) {
        playPosition = curMillis;
        playerSeekBar.setProgress(curMillis);
        updatePlayProgress(playPosition, totalDuration);
    }

    /**
     * Skips until player, video size and texture view exist, then sizes the texture container
     * using the larger of the screen height minus the status bar and the content view height; for
     * 1920 minus 60 against a content height of 1920 it uses 1920.
     */
    private void updateVideoSize() {

        if (videoPlayer == null) {
            return;
        }
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        if (textureView == null) {
            return;
        }

        int screenWidth = ResourceUtils.getScreenSize().getWidth();
        int screenHeight = ResourceUtils.getScreenSize().getHeight() - ScreenUtils.getStatusBarHeight(ResourceUtils.getApplicationContext());

        if (getActivity() != null) {
            int screenHeight2 = getActivity().findViewById(android.R.id.content).getHeight();
            screenHeight = Math.max(screenHeight2, screenHeight);
        }

        int showType = 0;
        surfaceControlLayout.setRealHW(showType, screenWidth, screenHeight, videoWidth, videoHeight);
    }

    /**
     * Ties the player's output and the event replayer to the lifetime of the TextureView's
     * surface.
     */
    private class SurfaceListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // A bad record gets no Surface and no player, so nothing plays behind the error view.
            if (surfaceTexture != null && !LiveRecordFragment.this.recordBad) {
                LiveRecordFragment.this.surface = new Surface(surfaceTexture);
                LiveRecordFragment.this.ensurePlayer();
                if (LiveRecordFragment.this.videoPlayer != null) {
                    LiveRecordFragment.this.videoPlayer.setDisplay(LiveRecordFragment.this.surface);
                }

                // Playback starts automatically only for the first available surface. Later
                // surfaces, for example after returning to the screen, only reattach the display
                // and the event replayer.
                if (LiveRecordFragment.this.needsInitialPlay) {
                    LiveRecordFragment.this.startPlayback();
                    LiveRecordFragment.this.needsInitialPlay = false;
                }
                // The replayer was dropped when the previous surface was destroyed; it is rebuilt
                // here once playback has already been prepared.
                if (LiveRecordFragment.this.eventPlayerStarted && LiveRecordFragment.this.eventPlayer == null) {
                    LiveRecordFragment.this.eventPlayer = new LiveEventPlayer(liveModel.buz_url,
                            totalDuration / 1000,
                            eventListener, clock);
                    LiveRecordFragment.this.eventPlayer.start();
                }

                if (LiveRecordFragment.this.audioFadeEnabled && LiveRecordFragment.this.videoPlayer != null) {
                    LiveRecordFragment.this.videoPlayer.setAudioFade(2);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        /**
         * Detaches and releases the Surface and stops the event replayer; returning true tells
         * TextureView it may release the SurfaceTexture itself.
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (LiveRecordFragment.this.videoPlayer != null) {
                LiveRecordFragment.this.videoPlayer.setDisplay((Surface) null);
            }

            if (LiveRecordFragment.this.surface != null) {
                LiveRecordFragment.this.surface.release();
            }

            LiveRecordFragment.this.surface = null;
            // The finish view gets a solid background so the video area behind it does not show
            // through.
            if (LiveRecordFragment.this.finishView != null) {
                LiveRecordFragment.this.finishView.setBackgroundColor(LiveRecordFragment.this.hostActivity.getResources().getColor(R.color.inke_color_11));
            }
            // The replayer is nulled so onSurfaceTextureAvailable knows to rebuild it.
            if (LiveRecordFragment.this.eventPlayer != null) {
                LiveRecordFragment.this.eventPlayer.stop();
                LiveRecordFragment.this.eventPlayer = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    }
}
