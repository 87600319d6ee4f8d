/*
 * Plays back a recorded audio room and replays its chat, likes and gifts in step with the audio.
 * onCreate reads the LiveModel from the arguments, enterRoom sends the join request and applies
 * the model, which sets recordUrl, and each onResume calls startPlayback, which creates the player
 * if needed. The player's event codes drive the rest: code 6 or 603 starts the one-second position
 * timer and, the first time, a LiveEventPlayer that reads seekPosition through referenceClock,
 * while code 9 releases the player and shows the finish view, from which onReplay starts again.
 * seekPosition is the shared clock, written by the timer and by seek-bar drags. Around playback
 * the fragment handles the gift wall and gift sending, share tips, deleting a record the viewer
 * created, and leaving through leaveRoom, which finishes the activity.
 */
package com.quavatro.cyvozo.business.audio.record.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvozo.gift.continuegift.ContinueGiftPresenter;
import com.cyvozo.gift.delegate.CommercialDelegate;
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
import com.cyvozo.gift.manager.CommercialQueueManager;
import com.cyvozo.gift.message.LikeMessage;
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
import com.quavatro.cyvozo.business.audio.base.AudioLiveRoomBaseFragment;
import com.quavatro.cyvozo.business.audio.link.linklist.linkuser.AudioLinkUsersView;
import com.quavatro.cyvozo.business.room.ui.view.RoomUsersView;
import com.quavatro.cyvozo.business.audio.share.ShareTracker;
import com.quavatro.cyvozo.business.imchat.manager.IMChatNetManager;
import com.quavatro.cyvozo.business.room.RoomConfig;
import com.quavatro.cyvozo.business.room.message2.PublicMessageHolder;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.SendGiftModel;
import com.quavatro.cyvozo.business.room.entity.ServerGiftModel;
import com.quavatro.cyvozo.business.room.entity.live.JoinRecordResult;
import com.quavatro.cyvozo.business.room.entity.live.LiveEventPlayer;
import com.quavatro.cyvozo.business.room.model.live.LiveRecordCtrl;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomMsgTimerManager;
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;
import com.quavatro.cyvozo.business.room.ui.view.ChannelLiveFinishView;
import com.quavatro.cyvozo.business.room.ui.view.ChannelPlayMenuView;
import com.quavatro.cyvozo.business.user.visitor.aspect.AspectLogin;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.TipPopup;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.ManagerProvider;
import com.quavatro.cyvozo.mechanism.chatter.RoomChatterView;
import com.quavatro.cyvozo.mechanism.event.EnableEvent;
import com.quavatro.cyvozo.mechanism.event.FinishSignal;
import com.quavatro.cyvozo.mechanism.event.LiveModelEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.event.ReloadSignal;
import com.quavatro.cyvozo.mechanism.helper.DateUtils;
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
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRecordDelete;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRecordQuit;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.user.account.BalanceManager;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;

import java.util.ArrayList;
import java.util.Random;

import de.greenrobot.event.EventBus;

/**
 * 音频直播回看的fragment
 */
public class AudioLiveRecordFragment extends AudioLiveRoomBaseFragment implements GiftWallListener, AudioLiveRecordFinishView.ReplayListener,
                                                                                  AudioLiveRecordNonetView.CloseListener, ChannelPlayMenuView.MenuCallback,
                                                                                  VideoEvent.EventListener {

    private static final String TAG6 = AudioLiveRecordFragment.class.getSimpleName();
    /**
     * Record id copied from the LIVE_MODEL argument; getRoomTypeName returns it, so it keys the
     * join request, the users view, the chatter view and RoomManager.roomId.
     */
    private String liveId;
    /**
     * Created by initPlayer and set back to null by releasePlayer, so a null value means no player
     * exists; the seek-bar release handler calls initPlayer before using it.
     */
    private VideoPlayer videoPlayer = null;
    /**
     * Set when an EnableEvent disables playback, so the next enabling event restarts the player
     * exactly once.
     */
    private boolean needResume = false;
    /**
     * Copied from liveModel.record_url in onLiveLoaded; while it is empty, startPlayback creates
     * the player but never sets a stream or starts it.
     */
    private String recordUrl;
    private View emptyView;
    private AudioLiveRecordOperView operView2;
    private SeekBar playerSeekBar;
    private RelativeLayout scrollWatermarkLayout;
    private TextView scrollWatermarkView;
    private AudioLiveRecordFinishView finishView;
    private AudioLiveRecordErrorView errorView;
    private AudioLiveRecordNonetView nonetView;
    private LiveEventPlayer liveEventPlayer;
    /**
     * Playback position in milliseconds, written by the one-second timer and by seek-bar drags and
     * read as whole seconds by referenceClock, so replayed events follow both playback and seeks.
     * Reset to 0 when the record ends.
     */
    private int seekPosition = 0;
    /**
     * True when the model has no record_url or the join request reports a stat other than 1;
     * showFinishView passes it on to the finish view.
     */
    private boolean recordBad = false;
    /**
     * Set by player code 9 and cleared by onReplay; while it is true startPlayback does nothing,
     * so onResume does not restart a record that has already ended.
     */
    private boolean recordFinished = false;
    /**
     * Random colour chosen in enterRoom for each entry into the record.
     */
    public HeartColor heartColor = null;
    /**
     * Duration in milliseconds, read from the player on code 6 or 603; it clamps seek-bar input,
     * feeds the time text and is divided by 1000 for the event player.
     */
    private int totalTime;
    private TextView playTimeView;
    public LiveModel currentLive = null;
    public boolean liveModelLoaded = false;
    /**
     * Set in onCreate; leaveRoom reports the seconds elapsed since then as the quit duration.
     */
    public long startTime = -1;
    /**
     * leaveRoom sends the quit track only while this is still -1.
     */
    public long endTime = -1;
    /**
     * Rebuilt by every startTimer call and torn down by stopTimer; both this runner and
     * playTimerTask are null whenever no position timer runs.
     */
    private DelayedTaskRunner playTimer = null;
    private DelayedRunnable playTimerTask = null;
    /**
     * Receives replayed gifts and locally sent gifts through dispatchMessage; created and started
     * in enterRoom.
     */
    private RoomMsgTimerManager messageManager;
    /** The link users of the record (its four mics). */
    private AudioLinkUsersView linkUsersListView;
    /** The channel's finish panel. */
    private ChannelLiveFinishView liveFinishView;
    private TextView titleText;
    private final int shareTipDelay = 2000;
    private View clickView;
    /**
     * First-time share tip, posted 1.5 s after entering the room; it shows a 5-second popup with a
     * down arrow over the share button, and only if that button is visible when the runnable
     * fires.
     */
    private Runnable shareTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (operView2 != null && operView2.shareButton.getVisibility() == View.VISIBLE) {
                tipDialog = TipDialogs.showTipPopUpWithDuration(activity, operView2.shareButton, ResourceUtils.getString(R.string.live_share_tip), 5000,
                                                                true, TipPopup.ARROW_DOWN);
            }
        }
    };
    private TipPopup tipDialog;

    /**
     * The arguments are expected to hold a serialized LiveModel under LIVE_MODEL, which onCreate
     * reads; without it liveId stays null.
     */
    public static AudioLiveRecordFragment newInstance(Bundle extras) {
        AudioLiveRecordFragment fragment = new AudioLiveRecordFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        // With no arguments or no model, liveModel and liveId stay null, and getRoomTypeName then
        // returns null.
        if (bundle != null) {
            liveModel = (LiveModel) bundle.getSerializable("LIVE_MODEL");
            if (liveModel != null) {
                liveId = liveModel.id;
            }
        }
        // Start of the viewing session, measured from fragment creation rather than from the start
        // of playback.
        this.startTime = System.currentTimeMillis();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paired with unregisterEventListeners in onDestroy, so EventBus and dispatcher callbacks
        // reach the fragment only between these two lifecycle steps.
        this.registerEventListeners();

    }

    @Override
    public void onResume() {
        super.onResume();
        // startPlayback creates the player if needed and starts it unless the record has finished,
        // so returning to the screen resumes playback.
        resumePlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // pausePlayer only detaches the display while the player is playing; it does not call
        // pause on the player.
        pausePlayer();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are removed first so that no dispatched message or event reaches the fragment
        // while the player and the event replay are being torn down.
        this.unregisterEventListeners();
        hideEmptyView();
        releasePlayer();
        if (liveEventPlayer != null) {
            liveEventPlayer.stop();
            liveEventPlayer = null;
        }

        // An open gift wall is closed through enableGiftWall before the fragment goes away.
        if (this.isGiftWallVisible()) {
            this.enableGiftWall();
        }
        // finishView is assigned only in showFinishView, so this extra leaveRoom runs only when
        // the record has played to its end during this visit.
        if (finishView != null) {
            leaveRoom();
        }
        if (messageManager != null) {
            messageManager.cancelTimer();
        }
    }

    @Override
    protected void enterRoom(LiveModel model, String from, int fromUid) {
        super.enterRoom(model, from, fromUid);

        titleText = ((TextView) getActivity().findViewById(R.id.txt_live_tip));
        // Queues at most one tip: the first-time share tip, or the daily activity tip once the
        // first one has been shown.
        showShareTip();
        // nextInt(255) returns 0 to 254, so each of the red, green and blue channels falls in that
        // range.
        Random random = new Random();
        HeartColor tmpHeartColor = new HeartColor();
        tmpHeartColor.R = random.nextInt(255);
        tmpHeartColor.G = random.nextInt(255);
        tmpHeartColor.B = random.nextInt(255);
        this.heartColor = tmpHeartColor;
        // The join request runs asynchronously; its callback may later mark the record bad,
        // release the player and show the error view, even after the model below has been applied.
        LiveRecordCtrl.joinRecord(joinRecordCallback, getRoomTypeName()).subscribe();

        // With no network, loading is hidden and a no-network panel is added, but the model is
        // still applied below.
        if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            hideLoading();
            showNonetView();
        }
        // A model without a record_url is not applied: the record is marked bad and the error view
        // shown, and since recordUrl then stays unset, startPlayback never starts a stream.
        if (null != liveModel && !StringUtils.isBlank(liveModel.record_url)) {
            applyLiveModel(liveModel);
        } else {
            this.recordBad = true;
            showErrorView("");
        }
        // Released in releaseAll when the finish view is shown; its timer is cancelled in onDestroy.
        messageManager = RoomMsgTimerManager.newInstance();
        // Runs until onDestroy cancels it; showFinishView calls releaseAll, which releases the
        // manager earlier.
        messageManager.startTimer();
    }

    /**
     * Shows the channel finish panel with the creator's name, location and uid, and hands it this
     * fragment.
     */
    public void onChannelLiveFinish(String createrName, String location, String uid) {
        liveFinishView.setVisibility(View.VISIBLE);
        liveFinishView.show(this, createrName, location, uid);
    }


    /**
     * The first-time flag is saved and committed as soon as the tip is queued, so it is spent even
     * if the share button is hidden when the tip fires. Later visits show the template's activity
     * tip at most once per calendar day, judged by SHARE_ACTIVITY_TIP_SHOW_TIME, which
     * ShareTipRunnable updates only when the tip is really shown.
     */
    protected void showShareTip() {
        boolean show = PreferenceManager.getInstance().getBoolean("has_share_tip", false);
        if (!show) {
            handler.postDelayed(shareTipRunnable, 1500);
            PreferenceManager.getInstance().putBoolean("has_share_tip", true);
            PreferenceManager.getInstance().commit();
        } else {
            final ShareMarkModel model = TemplateManager.getInstance().getShareMark();
            // With no share mark or with empty mark content, no tip is queued.
            if (model != null && !TextUtils.isEmpty(model.content)) {
                LocalCacheFactory.PrefLong ut = LocalCacheFactory.createLong("SHARE_ACTIVITY_TIP_SHOW_TIME", 0L);
                boolean sameDay = DateUtils.isSameDay(System.currentTimeMillis(), ut.get());
                if (!sameDay) {
                    handler.postDelayed(new ShareTipRunnable(model.content), 1500);
                }
            }
        }
    }

    /**
     * Shows the activity tip only when the share button is visible and the operation bar sits at
     * the bottom of the screen; only then is today's time saved, so a skipped tip can still appear
     * again on the same day.
     */
    private class ShareTipRunnable implements Runnable {

        private String tip;

        public ShareTipRunnable(String tip) {
            this.tip = tip;
        }

        @Override
        public void run() {
            if (operView2 != null && operView2.shareButton.getVisibility() == View.VISIBLE) {
                int[] location = new int[2];
                operView2.getLocationOnScreen(location);
                // The bar's top edge must be at or below screen height minus bar height; for
                // example, with a 1920 px screen and a 120 px bar the top must be at y 1800 or
                // more.
                if (location[1] >= ScreenUtils.getScreenHeight(activity) - operView2.getHeight()) {
                    tipDialog = TipDialogs.showTipPopUpWithDuration(activity, operView2.shareButton, tip, 5000, true, TipPopup.ARROW_DOWN);
                    LocalCacheFactory.PrefLong ut = LocalCacheFactory.createLong("SHARE_ACTIVITY_TIP_SHOW_TIME", 0L);
                    ut.set(System.currentTimeMillis());
                }
            }
        }
    }


    /**
     * Each call adds a new panel on top of the finish container without clearing it first; this
     * fragment receives its replay and close callbacks, and onReplay removes it by clearing the
     * container.
     */
    private void showNonetView() {
        nonetView = new AudioLiveRecordNonetView(activity);
        nonetView.setReplayListener(this);
        nonetView.setCloseListener(this);
        nonetView.setBackgroundColor(activity.getResources().getColor(R.color.inke_color_11));
        if (getActivity() != null) {
            RelativeLayout.LayoutParams finishParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ViewGroup finishContainer = (ViewGroup) getActivity().findViewById(R.id.finish_container);
            finishContainer.addView(nonetView, finishParams);
        }
    }

    @Override
    protected void markInRoom() {

    }

    /**
     * The error view is built only once: while errorView exists, later calls only clear liveState.
     * Unlike the no-network panel, it replaces everything the finish container held, and it opens
     * nothing if the fragment is detached.
     */
    private void showErrorView(String tip) {
        if (getActivity() != null) {
            liveState = false;
            if (null == errorView) {
                //隐藏礼物面板
                enableGiftWall();
                operView2.dismissPopup();
                errorView = new AudioLiveRecordErrorView(activity);
                errorView.setFragment(this);
                errorView.setLiveModel(liveModel);

                RelativeLayout.LayoutParams finishParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                ViewGroup finishContainer = (ViewGroup) getActivity().findViewById(R.id.finish_container);
                finishContainer.removeAllViews();
                finishContainer.addView(errorView, finishParams);
            }
        }
    }

    /**
     * Called when code 6 or 603 arrives, removing any error, no-network or finish panel left over
     * from earlier.
     */
    private void clearFinishContainer() {
        if (getActivity() != null) {
            ViewGroup finishContainer = (ViewGroup) getActivity().findViewById(R.id.finish_container);
            finishContainer.removeAllViews();
        }
    }

    /**
     * Link users stop following the player and the gift wall and popups close. A ReloadSignal is
     * posted and the room panels are hidden with GONE, then a new finish view carrying the replay
     * listener, the user count and the recordBad flag replaces the container's content. Finally
     * the message manager is released and the chatter mode updated.
     */
    private void showFinishView() {
        if (getActivity() != null) {
            if (linkUsersListView != null) {
                linkUsersListView.release();
            }
            //隐藏礼物面板
            enableGiftWall();
            operView2.dismissPopup();
            EventBus.getDefault().post(new ReloadSignal());
            setPanelVisible(false);
            finishView = new AudioLiveRecordFinishView(activity);
            finishView.setReplayListener(this);
            finishView.setLive(getRoomTypeName(), this, liveModel);
            finishView.setUserNum(roomUsersView.getRecordUserNum());
            finishView.setRecordBad(recordBad);
            RelativeLayout.LayoutParams finishParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ViewGroup finishContainer = (ViewGroup) getActivity().findViewById(R.id.finish_container);
            finishContainer.removeAllViews();
            finishContainer.addView(finishView, finishParams);
            releaseAll();
            updateChatterMode();
        }
    }

    /**
     * This uses GONE, whereas openGiftPanel uses INVISIBLE, which keeps the layout while the gift
     * wall is open.
     */
    private void setPanelVisible(boolean visible) {
        roomUsersView.setVisibility(visible ? View.VISIBLE : View.GONE);
        chatterView.setVisibility(visible ? View.VISIBLE : View.GONE);
        playerSeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        operView2.setVisibility(visible ? View.VISIBLE : View.GONE);
        linkUsersListView.setVisibility(visible ? View.VISIBLE : View.GONE);
        playTimeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio_live_record;
    }

    /**
     * Returns the record id rather than a type name; the base class and the views use it as the
     * room key.
     */
    @Override
    protected String getRoomTypeName() {
        return liveId;
    }

    /**
     * liveModel must be non-null here, since the gift wall builder reads liveModel.creator.id and
     * liveModel.id directly.
     */
    @Override
    protected void initViews() {
        super.initViews();
        emptyView = getActivity().findViewById(R.id.room_empty);
        clickView = getActivity().findViewById(R.id.click_view);
        scrollWatermarkLayout = (RelativeLayout) getActivity().findViewById(R.id.scroll_watermark);
        scrollWatermarkView = (TextView) getActivity().findViewById(R.id.live_scroll_watermark);
        clickView.setOnClickListener(this);
        roomUsersView = (RoomUsersView) rootView.findViewById(R.id.users_container);
        this.roomUsersView.setRoomUsersModel(roomUsersInfo);
        this.roomUsersView.setPrivateChatListener(this);
        this.roomUsersView.setData(getRoomTypeName());
        this.roomUsersView.setRecord(true);
        this.roomUsersView.setFrom(RoomManager.ins().from.getName());
        // 聊天视图处理

        chatterView = (RoomChatterView) getActivity().findViewById(R.id.room_chatter_view);
        chatterView.setOnClickListener(this);
        this.chatterView.setLiveId(getRoomTypeName());

        // 礼物面板
        this.giftWallDelegate = (GiftWallView) rootView.findViewById(R.id.giftwall_delegate);
        // Two rows of four gifts with continuous sending disabled; the gift_wall_audio_record type
        // is the same one onClick uses when tracking the gift box.
        this.giftWallDelegate.init(new GiftWallDelegate.Builder(getContext()).setRow(2).setColumn(4).setBottomColor(R.drawable
                                                                                                                         .indicator_giftwall_selector)
                .setBgColor(R.color.business_giftwall_item_color).setType("gift_wall_audio_record").setLiveUid(liveModel.creator.id).setLiveId
                                                                                                                                                                   (liveModel.id)
                .setSliderColor(R.color.business_giftwall_color).setDisableContinueSend(true).setListener(this));

        //下面是按钮区需要跟着画面的区域
        RoomManager.ins().roomId = this.getRoomTypeName();
        operView2 = (AudioLiveRecordOperView) getActivity().findViewById(R.id.oper_container);
        operView2.setOnOperBtnClickListener(this);
        operView2.setVideoCtrlClickListener(this);
        // Play/pause stays disabled until code 6 or 603 arrives in onVideoEvent, or while the
        // record is bad.
        if (operView2.pausePlayButton != null) {
            operView2.pausePlayButton.setEnabled(false);
        }

        // Delete is offered only when the record's creator is the current user; a missing model or
        // creator hides it.
        if (null == liveModel || null == liveModel.creator || liveModel.creator.id != UserManager.getInstance().getUid()) {
            operView2.hideDeleteButton();
        } else if (null != liveModel && null != liveModel.creator && liveModel.creator.id == UserManager.getInstance().getUid()) {
            operView2.showDeleteButton();
        }

        if (null != liveModel && null != liveModel.creator && liveModel.creator.id == UserManager.getInstance().getUid()) {
            //主播视角显示
            operView2.showRecordIndicator();
        }


        getRoomTypeName();
        playerSeekBar = (SeekBar) getActivity().findViewById(R.id.player_seekbar);
        playerSeekBar.setOnSeekBarChangeListener(seekListener);
        // Starts with the play icon; the pause icon appears once playback starts.
        setPlayIcon(false);
        playTimeView = (TextView) getActivity().findViewById(R.id.txt_play_time);
        linkUsersListView = (AudioLinkUsersView) rootView.findViewById(R.id.link_users);
        linkUsersListView.setRecord(true);
        linkUsersListView.setLiveModel(liveModel);
        linkUsersListView.setOnChangeBtnClickListener(this);
        linkUsersListView.setPrivateChatListener(chatView);
        liveFinishView = (ChannelLiveFinishView) roomView.findViewById(R.id.channel_live_finish);
        // With an immersive status bar the users bar gets extra top padding equal to the status
        // bar height, keeping its other padding.
        if (RoomConfig.isImmersiveStatusBar()) {
            roomUsersView.setPadding(roomUsersView.getPaddingLeft(), roomUsersView.getPaddingTop() + ScreenUtils.getStatusBarHeight((Context) getActivity()), roomUsersView.getPaddingRight(),
                                 roomUsersView.getPaddingBottom());
        }
    }

    /**
     * The EventBus registration is guarded so repeated calls do not register twice. The five
     * dispatcher listeners are registered each time and removed in unregisterEventListeners under
     * the same ids.
     */
    protected void registerEventListeners() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        MessageDispatcher.getInstance().register(3026, exitHandler);
        MessageDispatcher.getInstance().register(3050, messageHandler);
        MessageDispatcher.getInstance().register(50002, shareHelper);
        MessageDispatcher.getInstance().register(50003, shareController);
        MessageDispatcher.getInstance().register(50000, shareManager);
    }

    protected void unregisterEventListeners() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        MessageDispatcher.getInstance().unregister(3026, exitHandler);
        MessageDispatcher.getInstance().unregister(3050, messageHandler);
        MessageDispatcher.getInstance().unregister(50002, shareHelper);
        MessageDispatcher.getInstance().unregister(50003, shareController);
        MessageDispatcher.getInstance().unregister(50000, shareManager);
    }

    /**
     * Copies only the id and the level data, writing into the level_info object that a new
     * GiftModel already holds.
     */
    private GiftModel toGiftModel(GiftDynamicInfo giftDynamicInfo) {
        GiftModel giftModel = new GiftModel();
        giftModel.id = giftDynamicInfo.gift_id;
        giftModel.level_info.giftLevel = giftDynamicInfo.gift_level;
        giftModel.level_info.curLevelExp = giftDynamicInfo.cur_level_exp;
        giftModel.level_info.fullLevelExp = giftDynamicInfo.full_level_exp;
        return giftModel;
    }

    /**
     * Can run more than once, from the close button, FinishSignal, dispatched messages, delete
     * confirmation and onDestroy. quitTracked keeps the quit track to a single send, and it is
     * sent only while endTime is -1. The player is released before the activity is finished.
     */
    @Override
    public void leaveRoom() {
        boolean trackQuit = false;
        if (-1 == this.endTime) {
            if (!quitTracked) {
                quitTracked = true;
                trackQuit = true;
            }
        }
        if (videoPlayer != null) {
            releasePlayer();
        }

        if (trackQuit) {
            TrackRecordQuit track = new TrackRecordQuit();
            track.live_id = this.liveModel.id;
            track.live_uid = this.liveModel.creator != null ? String.valueOf(this.liveModel.creator.id) : "";
            // Whole seconds since onCreate, truncated: 95,400 ms elapsed gives duration_s "95".
            track.duration_s = String.valueOf((System.currentTimeMillis() - this.startTime) / 1000);
            track.timestamp = String.valueOf(System.currentTimeMillis());
            Trackers.sendTrackData(track);
        }
        hideEmptyView();
        if (activity != null) {
            activity.finish();
        }
    }


    private void hideEmptyView() {
        if (emptyView != null) {// 全局
            emptyView.setVisibility(View.GONE);
        }
    }


    @AspectLogin(needVisitor = true)
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.img_shutdown:
                leaveRoom();
                break;
            // ispaused holds whether the player was playing before the tap. A playing player is
            // paused, link users stop following it and the timer stops; otherwise the inner media
            // player is started directly, link users are attached again and the timer restarts.
            // setPlayIcon(!ispaused) then shows the new state. Without a player the tap does
            // nothing.
            case R.id.img_pause_play:
                boolean ispaused = false;
                if (videoPlayer != null) {
                    ispaused = videoPlayer.isPlaying();
                    if (ispaused) {
                        videoPlayer.pause();
                        linkUsersListView.release();
                        stopTimer();
                    } else {
                        videoPlayer.ijkMediaPlayer.start();
                        linkUsersListView.setmVideoPlayer(videoPlayer);
                        startTimer();
                    }
                    setPlayIcon(!ispaused);
                }
                break;
            case R.id.img_delete:
                // The delete track is sent when the dialog opens, before the user confirms.
                showDeleteDialog();
                TrackRecordDelete track = new TrackRecordDelete();
                Trackers.sendTrackData(track);
                break;
            case R.id.img_like:
                TrackGiftBox trackGiftBox = new TrackGiftBox();
                trackGiftBox.obj_id = this.liveModel.id;
                trackGiftBox.obj_uid = this.liveModel.creator != null ? String.valueOf(this.liveModel.creator.id) : "";
                trackGiftBox.enter = GiftWallTypes.getSourceName("gift_wall_audio_record");
                Trackers.sendTrackData(trackGiftBox);
                openGiftPanel();
                break;
            case R.id.img_shareroom:
                // A quick second tap on the share button is ignored.
                if (!ClickUtils.isFastDoubleClick(view)) {
                    ShareTracker.trackShareClick(this.liveModel.id, "radio_record");
                    if (this.liveModel != null) {
                        DMGT.showAudioRoomShareDialog(activity, liveModel, "pub", "", 0, true);
                    } else {
                        ToastUtils.show(ResourceUtils.getResources().getString(R.string.inke_share_error));
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Confirming starts the asynchronous delete and leaves at once, so the delete result arrives
     * while the activity is already finishing.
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
                deleteRecord();
                inkeDialogTwoButton.dismiss();
                leaveRoom();
            }
        });

        inkeDialogTwoButton.show();
    }

    /**
     * Publishes the model to RoomManager, the operation bar, the users view and the base class's
     * creator, and fills an empty image with defaultImage. onLiveLoaded sets recordUrl here, so
     * this must run before startPlayback for any stream to play.
     */
    protected void applyLiveModel(LiveModel model) {
        this.liveModel = model;
        RoomManager.ins().currentLive = this.liveModel;
        operView2.setData(model);
        currentLive = this.liveModel;
        liveModelLoaded = true;
        creator = this.liveModel.creator;
        RoomManager.ins().creator = creator;
        roomUsersInfo.creator = creator;
        roomUsersView.setCreator(creator);
        if (!android.text.TextUtils.isEmpty(defaultImage) && android.text.TextUtils.isEmpty(liveModel.image)) {
            liveModel.image = defaultImage;
        }
        roomUsersView.setLiveModel(model);
        onLiveLoaded(liveModel);

        // Without linkUsersView the chat is capped at half the screen height minus 80 dp; for
        // example, 1920 px at density 3 gives 960 - 240 = 720 px.
        if (linkUsersView == null) {
            int maxHeight = ScreenUtils.getScreenHeight((Context) activity) / 2 - DensityUtils.dp2px(activity, 80);
            chatterView.setMaxHeight(maxHeight);
        } else {
            chatterView.setMaxHeight(linkUsersView.getChatMaxHeight());
        }
    }

    @Override
    protected void openGiftPanel() {
        // Gifts can be forbidden for the whole room; then only a toast shows and the wall stays
        // closed.
        if (RoomManager.ins().isForbidGift) {
            ToastUtils.show(ResourceUtils.getString(R.string.room_live_forbidgift));
            return;
        }
        // Hidden with INVISIBLE and shown again in onHide; the users bar and link users stay
        // visible.
        chatterView.setVisibility(View.INVISIBLE);
        playerSeekBar.setVisibility(View.INVISIBLE);
        playTimeView.setVisibility(View.INVISIBLE);
        operView2.setVisibility(View.INVISIBLE);
        giftWallDelegate.show();
        // The information popup is dismissed 500 ms after the wall is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 隐藏信息面板
                operView2.dismissPopup();
            }
        }, 500);
    }

    // 设置播放按钮状态，true播放中，false暂停中
    private void setPlayIcon(final boolean playing) {
        int iconRes = R.drawable.audio_record_play;
        // While playing, the button shows the pause icon, so a tap pauses.
        if (playing) {
            iconRes = R.drawable.audio_record_pause;
        }
        setPlayIconRes(iconRes);
    }

    private void setPlayIconRes(int iconRes) {
        // The operation bar may have no play/pause button, and then the icon is not set.
        if (operView2.pausePlayButton != null) {
            operView2.pausePlayButton.setImageResource(iconRes);
        }
    }

    @Override
    protected void onLiveLoaded(LiveModel model) {

        // A creator viewing their own record gets no like button, and the commercial delegate
        // learns the creator and the current user.
        if (creator != null) {
            if (creator.id == UserManager.getInstance().getUid()) {
                operView2.hideLikeButton();
            }
            if (businessDelegate != null) {
                businessDelegate.updateUsers(creator, UserManager.getInstance().getCurrentUser());
            }
        }
        // Reads liveModel, which applyLiveModel has just set to the same model.
        recordUrl = liveModel.record_url;
        Logger.debug("onLiveInfoGotten:model.buz_url:: %s", new Object[]{model.buz_url});
    }

    /**
     * Bursts are spread 300 ms apart starting at 300 ms: a repeatCount of 3 posts at 300, 600 and
     * 900 ms. Each posts a LikeMessage with the message's like_id and its colour as RGB, or a null
     * colour when it has none. A null message or a count of zero or less posts nothing.
     */
    private void postHeartBursts(int repeatCount, final PublicMessage msg) {
        if (null != msg) {
            long delay = 0;
            for (int i = 0; i < repeatCount; i++) {
                delay += 300;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null == msg.heartColor) {

                            EventBus.getDefault().post(new LikeMessage(2, msg.like_id, null));
                        } else {
                            EventBus.getDefault().post(new LikeMessage(2, msg.like_id, msg.heartColor.getRgb()));
                        }

                    }
                }, delay);
            }
        }
    }

    /**
     * Shared by the finish view and the no-network panel. Panels are shown again and
     * recordFinished is cleared before startPlayback, which would otherwise do nothing; because
     * code 9 released the player, a new one is created. If there is still no network, a fresh
     * no-network panel replaces the cleared container.
     */
    @Override
    public void onReplay() {
        setPanelVisible(true);
        this.recordFinished = false;
        if (getActivity() != null) {
            ViewGroup finishContainer = (ViewGroup) getActivity().findViewById(R.id.finish_container);
            finishContainer.removeAllViews();

            if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
                showNonetView();
            } else {
                startPlayback();
                playerSeekBar.setProgress(0);
                if (operView2.pausePlayButton != null) {
                    operView2.pausePlayButton.setImageResource(R.drawable.audio_record_pause);
                }
            }
        }
    }

    @Override
    public void onClose() {
        // Goes through the shutdown button's click, so closing takes the same onClick path as the
        // close button.
        operView2.shutdownButton.performClick();
    }


    /**
     * Releases the message manager; showFinishView calls it once the record has ended.
     */
    public void releaseAll() {
        if (messageManager != null) {
            messageManager.release();
        }
    }

    public void resetPanels() {

    }

    public void onPrivateChatClick(final UserModel user) {
        super.onPrivateChat(user);
    }


    public void handleBackPress() {
        goBack();
    }

    /**
     * The channel finish panel's "go back", and the back key: an open gift wall closes first,
     * otherwise the record is left.
     */
    @Override
    public void goBack() {
        if (this.isGiftWallVisible()) {
            this.enableGiftWall();
        } else {
            this.leaveRoom();
        }
    }

    private int currentTime;
    private int totalDuration;
    private Runnable updateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            playTimeView.setText(CommonUtils.formatDuration((long) currentTime) + "/" + CommonUtils.formatDuration((long) totalDuration));
        }
    };

    /**
     * Stores the pair and posts one shared runnable to the handler, so the text is always set on
     * the handler's thread whatever thread calls this, and it shows the latest pair when it runs.
     */
    public void updateProgress(int currentTime, int totalDuration) {
        this.currentTime = currentTime;
        this.totalDuration = totalDuration;
        handler.post(updateTimeRunnable);
    }


    @Override
    public void onShow2() {

    }


    @Override
    public void onGiftSelected(int giftCount, GiftModel giftModel) {

    }


    /**
     * Restores the views that openGiftPanel hid with INVISIBLE, the operation bar last.
     */
    @Override
    public void onHide(boolean isShowAnimation) {
        chatterView.setVisibility(View.VISIBLE);
        playerSeekBar.setVisibility(View.VISIBLE);
        playTimeView.setVisibility(View.VISIBLE);
        operView2.disableShutdownTemporarily();
        operView2.setVisibility(View.VISIBLE); //显示底部操作区域

    }

    @Override
    public void sendGift2(GiftSendParam param) {
        // exitRequested is set only by messageHandler; after that no more gifts are sent.
        if (exitRequested)
            return;
        // Every gift goes to the record's creator with a fixed sendFlag, so creator must have been
        // set by applyLiveModel.
        param.sendFlag = 1701;

        IMChatNetManager.sendGiftByType(sendGiftCallback, creator.id, 1, param).subscribe();
        // For send types 2, 3 and 5 the wall closes right after sending; for other types it stays
        // open.
        if (param.sendType == 2 || param.sendType == 3 || param.sendType == 5) {
            enableGiftWall();
        }
    }

    @Override
    public void sendContinueGiftEnd(ReqContinueGiftEndParam reqContinueGiftEndParam) {

    }

    @Override
    public void onDragStart() {
        // Opens charging with the source "record" and "click_charge".
        ServiceCenter.get(ChargeService.class).openChargeFrom(activity, "record", "click_charge");
    }

    @Override
    public void onDragEnd() {
        // Closes the wall before the diamond exchange dialog opens.
        enableGiftWall();
        DMGT.showDiamondExchangeDialog(getContext());
    }

    /**
     * EventBus calls onEventMainThread handlers on the main thread, so leaveRoom runs there.
     */
    public void onEventMainThread(FinishSignal signal) {
        leaveRoom();
    }

    public void onEventMainThread(EnableEvent event) {
        // A disable only records needResume and does not pause. A later enable restarts the player
        // only if a disable came first and a player exists; further enables then do nothing.
        if (!event.getEnable()) {
            needResume = true;
        } else if (needResume && videoPlayer != null) {
            needResume = false;
            videoPlayer.start();
        }
    }

    /**
     * Only a non-null result with dm_error 0 is acted on. stat 1 keeps the record playable; any
     * other stat releases the player, shows the error view and disables play/pause. Failures are
     * ignored and leave the current state as it is.
     */
    private HttpCallback<ObjectResponse<JoinRecordResult>> joinRecordCallback = new HttpCallback<ObjectResponse<JoinRecordResult>>() {
        @Override
        public void onSuccess(ObjectResponse<JoinRecordResult> resp) {
            if (resp != null) {
                JoinRecordResult model = resp.getData();
                if (model != null && model.dm_error == 0) {
                    if (model.stat == 1) {
                        recordBad = false;
                    } else {
                        recordBad = true;
                        if (videoPlayer != null) {
                            releasePlayer();
                        }
                        showErrorView("");
                        if (operView2.pausePlayButton != null) {
                            operView2.pausePlayButton.setEnabled(false);
                        }
                    }
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
        }
    };

    public boolean ready = true;

    public void deleteRecord() {
        // With no model nothing is sent.
        if (null != liveModel) {
            LiveRecordCtrl.deleteRecord(deleteCallback, liveModel.id).subscribe();
        }
    }

    /**
     * A null response, a non-zero dm_error and a failure all show the same toast. On success a
     * LiveModelEvent carries the deleted model and message 2087 is dispatched with no arguments or
     * data.
     */
    private HttpCallback<ObjectResponse<BaseModel>> deleteCallback = new HttpCallback<ObjectResponse<BaseModel>>() {
        @Override
        public void onSuccess(ObjectResponse<BaseModel> response) {
            if (response == null) {
                ToastUtils.show(ResourceUtils.getString(R.string.live_record_delete_net_failure));
            } else {
                BaseModel baseModel = response.getData();
                if (baseModel != null && baseModel.dm_error == 0) {
                    //删除成功
                    EventBus.getDefault().post(new LiveModelEvent(liveModel));
                    MessageDispatcher.getInstance().dispatch(2087, 0, 0, null);
                } else {
                    ToastUtils.show(ResourceUtils.getString(R.string.live_record_delete_net_failure));
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            ToastUtils.show(ResourceUtils.getString(R.string.live_record_delete_net_failure));
        }
    };

    @Override
    public void onVideoEvent(int eventcode) {
        // Code 3 shows the error view, code 5 returns early while the record is finished, codes 6
        // and 603 share one setup, and code 9 ends the record; other codes are ignored.
        switch (eventcode) {
            case 3:
                this.showErrorView("");
                break;
            case 5:
                if (recordFinished) {
                    return;
                }
                break;
            case 6:
            case 603:
                // The duration is in milliseconds, and the event player gets whole seconds:
                // 185,400 ms becomes 185.
                totalTime = (int) videoPlayer.ijkMediaPlayer.getDuration();
                // playerStarted is set only here and never reset in this class, so the event
                // player is created on the first such code; after a replay or seek the same one
                // keeps running and follows seekPosition through referenceClock, and only the icon
                // is refreshed from isPlaying.
                if (!this.playerStarted) {
                    playerStarted = true;
                    setPlayIcon(true);
                    liveEventPlayer = new LiveEventPlayer(liveModel.buz_url, totalTime / 1000, eventListener, referenceClock);
                    liveEventPlayer.start();
                } else if (videoPlayer.isPlaying()) {
                    setPlayIcon(true);
                } else {
                    setPlayIcon(false);
                }
                clearFinishContainer();
                startTimer();
                // The seek bar max is the duration in milliseconds, the same unit the timer writes
                // into its progress.
                playerSeekBar.setMax((int) videoPlayer.ijkMediaPlayer.getDuration());
                operView2.pausePlayButton.setEnabled(true);
                hideLoading();
                break;
            case 9:
                // seekPosition is reset so referenceClock reads 0. The player is released before
                // the finish view is shown, so nothing plays behind the finish view.
                this.recordFinished = true;
                this.seekPosition = 0;
                releasePlayer();
                showFinishView();
                break;
            default:
                break;
        }
    }

    /**
     * Only user drags are stored, clamped to 0..totalTime; with totalTime 180,000 a progress of
     * 181,000 becomes 180,000. The seek happens on release: initPlayer makes sure a player exists,
     * Seek moves it, the text updates at once, and the position timer stops until code 6 or 603
     * calls startTimer again.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            if (progress <= 0) {
                progress = 0;
            }
            if (progress >= totalTime) {
                progress = totalTime;
            }
            seekPosition = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            initPlayer();
            videoPlayer.Seek(seekPosition);
            updateProgress(seekPosition, totalTime);
            stopTimer();
        }
    };

    private long lastPosition = -1L;


    /**
     * Does nothing once the record has finished, until onReplay clears the flag. Otherwise the
     * player is created, but the stream URL is set and start called only when recordUrl is
     * non-empty and the player is not already playing.
     */
    private synchronized void startPlayback() {
        if (!this.recordFinished) {
            initPlayer();
            if (!TextUtils.isEmpty(recordUrl)) {
                videoPlayer.setStreamUrl(recordUrl, false);
                if (!videoPlayer.isPlaying()) {
                    videoPlayer.start();
                    startTimer();
                }
            }
        }
    }


    /**
     * The display is detached, then the player is stopped, released and dropped, and link users
     * stop following it. stopTimer runs even with no player, so no timer is left behind.
     */
    public void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.setDisplay((Surface) null);
            videoPlayer.stop();
            videoPlayer.release();
            videoPlayer = null;
            linkUsersListView.release();
        }
        stopTimer();
    }

    /**
     * Built on the application context; this fragment gets its events and the link users view is
     * attached to it.
     */
    private void initPlayer() {
        if (videoPlayer == null) {
            videoPlayer = new VideoPlayer(ResourceUtils.getAppContext());
            videoPlayer.setEventListener(this);
            linkUsersListView.setmVideoPlayer(videoPlayer);
        }
    }

    private void resumePlayback() {

        startPlayback();
    }

    private void pausePlayer() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.setDisplay((SurfaceHolder) null);
        }
    }

    private boolean playerStarted = false;

    /**
     * Stopping first keeps at most one timer. The task runs at once and then every second, reading
     * the position only while playing, so a paused player leaves seekPosition and the seek bar
     * unchanged. Exceptions in a tick are caught and printed rather than thrown to the runner.
     */
    private synchronized void startTimer() {
        stopTimer();

        playTimer = new DelayedTaskRunner();
        playTimerTask = new DelayedRunnable() {
            @Override
            public void run() {
                try {
                    if (videoPlayer != null) {
                        // 同步时间
                        if (videoPlayer.isPlaying()) {
                            int ms = (int) videoPlayer.ijkMediaPlayer.getCurrentPosition();
                            updatePlayPosition(ms);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        playTimer.schedule(playTimerTask, 0, 1 * 1000l);
    }

    /**
     * Cancels the task before shutting down the runner; nulling both lets startTimer and
     * releasePlayer call this again without effect.
     */
    private synchronized void stopTimer() {
        if (null != playTimerTask) {
            playTimerTask.cancel();
            playTimerTask = null;
        }
        if (null != playTimer) {
            playTimer.shutdown();
            playTimer = null;
        }
    }

    /**
     * Writes one position in milliseconds to seekPosition, the seek bar and the time text.
     */
    private void updatePlayPosition(int ms) {
        seekPosition = ms;
        playerSeekBar.setProgress(ms);
        updateProgress(seekPosition, totalTime);
    }

    /**
     * Whole seconds, truncated: a seekPosition of 65,900 gives 65.
     */
    private LiveEventPlayer.ReferenceClock referenceClock = new LiveEventPlayer.ReferenceClock() {
        @Override
        public int getCurTime() {
            return seekPosition / 1000;
        }
    };

    /**
     * Each replayed event becomes a PublicMessage for this liveId. Praise goes to heart bursts
     * rather than onPublicMessage, and gifts go to both onPublicMessage and the message
     * manager. Null and unknown events are ignored.
     */
    private LiveEventPlayer.LiveEventListener eventListener = new LiveEventPlayer.LiveEventListener() {
        @Override
        public void onEvent(LiveEventPlayer.LiveEvent event) {
            if (null == event) {
                return;
            }
            if (event instanceof LiveEventPlayer.PubChatEvent) {
                LiveEventPlayer.PubChatEvent chat = (LiveEventPlayer.PubChatEvent) event;
                PublicMessage msg = new PublicMessage(liveId);
                msg.type = 1;
                msg.fromUser = chat.fromUser;
                msg.toUserId = chat.toUserId;
                msg.content = chat.content;
                onPublicMessage(msg);
            } else if (event instanceof LiveEventPlayer.PraiseEvent) {
                LiveEventPlayer.PraiseEvent praise = (LiveEventPlayer.PraiseEvent) event;
                PublicMessage msg = new PublicMessage(liveId);
                // Type 2 without a sender or content: only heart bursts follow, spread by the
                // event's repeatCount.
                msg.type = 2;
                msg.heartColor = praise.color;
                postHeartBursts(praise.repeatCount, msg);
            } else if (event instanceof LiveEventPlayer.FirstPraiseEvent) {
                LiveEventPlayer.FirstPraiseEvent firstPraise = (LiveEventPlayer.FirstPraiseEvent) event;
                // The first praise becomes a visible chat line with the sender and the liked text,
                // and posts no bursts.
                PublicMessage msg = new PublicMessage(liveId);
                msg.type = 2;
                msg.fromUser = firstPraise.fromUser;
                msg.heartColor = firstPraise.color;
                msg.content = ResourceUtils.getString(R.string.live_liked);
                onPublicMessage(msg);
            } else if (event instanceof LiveEventPlayer.SendGiftEvent) {
                LiveEventPlayer.SendGiftEvent gift = (LiveEventPlayer.SendGiftEvent) event;
                PublicMessage msg = new PublicMessage(liveId);
                msg.type = 8;
                msg.fromUser = gift.fromUser;
                msg.rcv = gift.receiverId;
                msg.content = gift.content;
                msg.gift = gift.giftModel;
                // repeat is copied only when the event carries a gift model; the message is still
                // shown without one.
                if (msg.gift != null) {
                    msg.gift.repeat = gift.repeatCount;
                }
                onPublicMessage(msg);
                messageManager.dispatchMessage(msg);
            } else if (event instanceof LiveEventPlayer.SysMsgEvent) {
                LiveEventPlayer.SysMsgEvent sysMsg = (LiveEventPlayer.SysMsgEvent) event;
                PublicMessage msg = new PublicMessage(liveId);
                msg.type = 3;
                msg.content = sysMsg.content;
                onPublicMessage(msg);
            }

        }
    };

    /**
     * On success with dm_error 0, the sent gift is echoed locally as a gift message from the
     * current user with seq 1 and text built from repeat and name; it is posted as a
     * PublicMessageHolder and given to the message manager, and the balance is refreshed. New
     * level data, when present, is posted as a RoomGiftWallUpdate with tp 62 holding one gift.
     */
    private HttpCallback<ObjectResponse<SendGiftModel>> sendGiftCallback = new HttpCallback<ObjectResponse<SendGiftModel>>() {
        @Override
        public void onSuccess(ObjectResponse<SendGiftModel> resp) {
            if (resp != null && null != resp.getData()) {
                final SendGiftModel result = resp.getData();
                if (result != null && result.dm_error == 0) {
                    ServerGiftModel m = result.serverGiftModel;
                    if (m != null) {
                        PublicMessage publicMessage = new PublicMessage(liveModel.id);
                        publicMessage.type = 8;
                        publicMessage.fromUser = UserManager.getInstance().getCurrentUser();
                        m.seq = 1;
                        publicMessage.gift = m;
                        publicMessage.content = ResourceUtils.format(R.string.room_send_gift, String.valueOf(m.repeat), m.name);
                        EventBus.getDefault().post(new PublicMessageHolder(publicMessage));
                        messageManager.dispatchMessage(publicMessage);
                        BalanceManager.getInstance().refreshBalance();
                    }

                    GiftDynamicInfo giftDynamicInfo = result.giftDynamicInfo;

                    if (giftDynamicInfo != null) {
                        RoomGiftWallUpdate update = new RoomGiftWallUpdate();
                        update.tp = 62;
                        update.gifts = new ArrayList<>();
                        update.gifts.add(toGiftModel(giftDynamicInfo));
                        EventBus.getDefault().post(update);
                    }
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // Only code 701 is handled. First-time chargers get the first-pay hint; others get a
            // dialog whose right button opens charging and sends a TrackPayFirstRecharge with
            // stage neg. Other codes do nothing.
            if (701 == code) {
                if (PayChargeManager.getInstance().isFirstCharge()) {
                    FirstPayHintDialog dialog = new FirstPayHintDialog(getContext(), "record", "no_money");
                    dialog.show();
                } else {
                    TipDialogs.showTipNoTitleWithDefaultButtons(getActivity(), ResourceUtils.getString(R.string.charge_not_enough_goldcoin),
                                              new InkeDialogTwoButton.ButtonListener() {
                                                  @Override
                                                  public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                                                      dialog.dismiss();
                                                      ServiceCenter.get(ChargeService.class).openChargeFrom(getActivity(), "record",
                                                                                                            "no_money");
                                                      TrackPayFirstRecharge track = new TrackPayFirstRecharge();
                                                      track.enter = "record";
                                                      track.stage = "neg";
                                                      Trackers.getTracker().trackEvent(track);
                                                  }

                                                  @Override
                                                  public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                                                      dialog.dismiss();
                                                  }
                                              });
                }
            }
        }
    };

    /**
     * Set only by messageHandler; sendGift2 returns at once when it is set.
     */
    private boolean exitRequested = false;

    /**
     * Leaves on any message with id 3026, whatever its arguments.
     */
    private MessageListener exitHandler = new MessageListener() {

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            leaveRoom();
        }
    };

    private MessageListener messageHandler = new MessageListener() {

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            // A 3050 message whose data is anything other than this fragment stops gift sending
            // and leaves; one that carries this fragment is ignored.
            if (dataobj != AudioLiveRecordFragment.this) {
                exitRequested = true;
                leaveRoom();
            }
        }
    };

    /**
     * Cleared by showErrorView; quitTracked keeps leaveRoom to a single quit track.
     */
    private boolean liveState = true;
    private boolean quitTracked = false;

    @Override
    protected CommercialDelegate createBusinessDelegate(CommercialQueueManager commercialQueueManager, LiveModel liveModel) {
        // Returns null when there is no commercial delegate. The tag panel is shifted by -102
        // dp and the enter effects start invisible.
        return businessDelegate == null ? null :
                businessDelegate.bind(commercialQueueManager
                        , liveModel.id
                        , liveModel.creator
                        , UserManager.getInstance().getCurrentUser(), ContinueGiftPresenter.SINGLE_LOOP_TAG)
                        .addEnterEffectsView().addRoomTagPanel(DensityUtils.dp2px(ResourceUtils.getAppContext(), -102))
                        .setEnterVisibility(View.INVISIBLE);
    }


}
