package com.quavatro.cyvozo.business.room.ui.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvozo.gift.delegate.CommercialDelegate;
import com.cyvozo.gift.giftwall.delegate.GiftWallListener;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.link.callback.LinkActionCallback;
import com.quavatro.cyvozo.business.room.liveinfo.LiveInfoPoller;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageDispatcher;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkViewCallback;
import com.quavatro.cyvozo.business.room.roompk.entity.PKUserInfo;
import com.quavatro.cyvozo.business.room.roompk.listener2.PkStateListener;
import com.quavatro.cyvozo.business.room.roompk.manager.PkRoomManager;
import com.quavatro.cyvozo.business.room.ui.activity.VideoController;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.AdsVideoController;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.BannerPanel;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.CantJoinRoomSubModule;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.DebugStreamPanel;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.EnterMessagePanel;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.FreeStarPanel;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.GiftPackagePanel;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.GiftWallController;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.GiftWallRedPacketPanel;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.GuardModule;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.IRoomSubModule;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.InkeIdModule;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.JoinPrivilegeModule;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.LinkMicModule;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.LiveFinishPanel;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.LiveToastModule;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.MultiLinkModule;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.NetworkStateController;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.NoticeModule;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.OrientationPanel;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.PendantModule;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.RedPacketModule;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.RedPacketPanel;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.RoomHaveFunSubModule;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.RoomShareController;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.RoomUsersModule;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.ScreenshotSubModule;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.SecretRoomShareController;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.ShareTipController;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.SubModuleManager;
import com.quavatro.cyvozo.business.room.ui.fragment.giftwall.playlist.PlayListViewImpl;
import com.quavatro.cyvozo.business.room.ui.view.AnchorView;
import com.quavatro.cyvozo.business.room.ui.view.ChannelPlayMenuView;
import com.quavatro.cyvozo.business.room.ui.view.RoomChatView;
import com.quavatro.cyvozo.business.room.ui.view.RoomOperView;
import com.quavatro.cyvozo.business.room.ui.view.RoomUsersView;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.chatter.RoomChatterView;
import com.quavatro.cyvozo.mechanism.event.NoticeEvent;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.charge.ChargeService;
import com.quavatro.meelivevideo.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The page of a live room as a viewer sees it. It joins the room on the long connection once its
 * views stand, shows the chat, the audience and the creator, and hands its parts (gifts, red
 * packets, notices, share, PK and link layouts...) to the sub-modules, which follow its lifecycle.
 * The player itself belongs to the activity (VideoController); this page tells it what to do.
 */
public class RoomFragment extends BaseRoomFragment implements ChannelPlayMenuView.MenuCallback, GiftWallListener, MultiLinkViewCallback {

    /**
     * Whether the room is laid out for a PK or a landscape stream; the modules read it.
     */
    public boolean pkActive = false;

    /**
     * What the mic link tells the room: a link that starts or ends changes who is on the room's
     * screen, so the room's state (creator and audience) is shown again. (The room's own onLeave
     * is the kick, so the link's callbacks stand apart.)
     */
    public final LinkActionCallback linkActions = new LinkActionCallback() {
        @Override
        public void onClose() {
            refreshRoomState();
        }

        @Override
        public void onInvite() {
            refreshRoomState();
        }

        @Override
        public void onApply() {
            refreshRoomState();
        }

        @Override
        public void onLeave() {
            refreshRoomState();
        }
    };

    /**
     * What the room's PK tells the room: a PK running lays the room out for it and the pendant
     * steps aside; its end or reset gives the room back.
     */
    public final PkStateListener pkState = new PkStateListener() {
        @Override
        public void setPkRunning(boolean isRunning) {
            if (isRunning) {
                enterPkSetup();
                getFragmentByType(PendantModule.class).onPkStart();
            } else {
                onReset();
            }
        }

        @Override
        public void onCountdown() {
            onReset();
        }

        @Override
        public void onReset() {
            pauseOperPk();
            getFragmentByType(PendantModule.class).refreshPendant();
        }

        // The PK bar and window follow the PK manager's own views; the stream stays the room's.

        @Override
        public void onPunish() {
        }

        @Override
        public void onMatchEnd() {
        }

        @Override
        public void onProgressChanged(int selfScore, int selfA, int selfOtherWise, int opponentScore, int oppA) {
        }

        @Override
        public void onScoreChanged(int selfScore, int opponentScore) {
        }

        @Override
        public void onOpponentChanged(PKUserInfo selfUser, PKUserInfo opponentUser) {
        }

        @Override
        public void onMessage(String message) {
        }
    };
    /**
     * The room's PK (its bar over the video) while the viewer is in the room.
     */
    private PkRoomManager pkManager;

    private SubModuleManager subModuleManager;
    private final List<IRoomSubModule> subModules = new ArrayList<>();

    private VideoPlayer player;
    private LiveRoomView.LiveRoomViewPlayerCallback playerCallback;
    private View loadingView;
    private View operContainer;

    private boolean joined = false;
    /** The live that the room's link manager was set up for. */
    private LiveModel linkLive;
    private boolean loading = false;
    private boolean muted = false;
    private boolean landscape = false;
    private boolean cleanMode = false;
    private boolean controlsShown = true;
    private boolean hasChannel = false;
    private boolean iconVisible = true;
    private boolean pkSetup = false;
    private boolean playingAd = false;
    private int playerState = 0;

    private int layoutWidth;
    private int layoutHeight;
    private int videoHeight;

    public RoomFragment() {
    }

    public RoomFragment(LiveModel liveModel, VideoController container) {
        this.liveModel = liveModel;
        this.hostView = container;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_room;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildSubModules();
        subModuleManager = new SubModuleManager(subModules);
        subModuleManager.onCreate(savedInstanceState);
    }

    /**
     * Every part of the room that follows the page, in the order they get its lifecycle.
     */
    private void buildSubModules() {
        subModules.add(new GuardModule(this));
        subModules.add(new RoomUsersModule(this, () -> usersView));
        subModules.add(new EnterMessagePanel(this));
        subModules.add(new NoticeModule(this));
        subModules.add(new LiveToastModule(this));
        subModules.add(new BannerPanel(this));
        subModules.add(new GiftWallController(this));
        subModules.add(new GiftPackagePanel(this));
        subModules.add(new FreeStarPanel(this));
        subModules.add(new RedPacketPanel(this));
        subModules.add(new RedPacketModule(this));
        subModules.add(new GiftWallRedPacketPanel(this));
        subModules.add(new JoinPrivilegeModule(this));
        subModules.add(new InkeIdModule(this));
        subModules.add(new PendantModule(this));
        subModules.add(new RoomHaveFunSubModule(this));
        subModules.add(new RoomShareController(this));
        subModules.add(new ShareTipController(this));
        subModules.add(new SecretRoomShareController(this));
        subModules.add(new ScreenshotSubModule(this));
        subModules.add(new OrientationPanel(this));
        subModules.add(new NetworkStateController(this));
        subModules.add(new CantJoinRoomSubModule(this));
        subModules.add(new LiveFinishPanel(this));
        subModules.add(new LinkMicModule(this));
        subModules.add(new MultiLinkModule(this));
        subModules.add(new AdsVideoController(this));
        subModules.add(new DebugStreamPanel(this));
        subModules.add(new PlayListViewImpl(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = (ViewGroup) view;
        initViews();
        subModuleManager.initViews(view);
        subModuleManager.onViewCreated(view);
        layoutListener.registerListener(container);
        if (liveModel != null) {
            onLiveModelLoaded();
        }
    }

    @Override
    protected void initViews() {
        chatView = (RoomChatView) rootView.findViewById(R.id.chat_container);
        usersView = (RoomUsersView) rootView.findViewById(R.id.users_container);
        tipView = (TextView) rootView.findViewById(R.id.txt_room_tip);
        loadingView = rootView.findViewById(R.id.room_loading);
        operContainer = rootView.findViewById(getOperContainerId());
        // the bottom bar: its clicks come to onBarClick past the room's visitor check
        ((RoomOperView) operContainer).setOnOperBtnClickListener(this);
        ((RoomOperView) operContainer).linkMicButton.setOnClickListener(this);
        getFragmentByType(ShareTipController.class).attachOperView((RoomOperView) operContainer);
        getFragmentByType(RoomHaveFunSubModule.class).setOperView((RoomOperView) operContainer);
        overlayView = rootView.findViewById(R.id.room_overlay);
        // the room's gift layers: likes, the enter effects and barrage, full-screen gifts
        roomHeartDelegate = (CommercialDelegate) rootView.findViewById(R.id.like_view);
        businessDelegate = (CommercialDelegate) rootView.findViewById(R.id.room_commercial_delegate);
        fullScreenDelegate = (CommercialDelegate) getActivity().findViewById(R.id.full_screen_commerical_delegate);

        chatView.setRoomDialog(this);
        if (liveModel != null) {
            chatView.setRoomId(liveModel.id);
            usersView.setData(liveModel.id);
            // the room's chat list: the lines of this live
            ((RoomChatterView) rootView.findViewById(R.id.room_chatter_view)).setLiveId(liveModel.id);
        }
        usersView.setRoomUsersModel(userOptions);
        usersView.setPrivateChatListener(chatView);
        RoomManager.ins().privateChatListener = chatView;

        View maskView = rootView.findViewById(R.id.mask_view);
        if (maskView != null) {
            maskView.setOnClickListener(this);
        }
        initAnimations();
        setLoading(loading);
    }

    /**
     * Binds the room to the page and joins it on the long connection, once.
     */
    private void onLiveModelLoaded() {
        setLiveSlot(liveModel);
        initRoomInfo();
        notifySameCity(liveModel);
        if (!joined) {
            joined = true;
            enterTime = System.currentTimeMillis();
            RoomManager.ins().setEnterTime(enterTime);
            markInRoom();
            registerListeners();
            // the viewer's own lines come back through the room (PublicMessageManager.send), the
            // others' through the room's dispatcher, and the live's info (its host, share address,
            // link flag) replaces the feed card's, unless the room has moved to another live or
            // been left meanwhile
            PublicMessageManager.getInstance().setRefreshListener(this);
            PublicMessageDispatcher.getInstance().setRefreshListener(this);
            new LiveInfoPoller(result -> {
                if (joined && result.live.id.equals(getLiveId2())) {
                    updateModel(result.live);
                }
            }, handler).loadLiveInfo(liveModel.id);
            logLiveStart(liveModel.distance, liveModel.playPreLive);
            onRoomEnter();
            getFragmentByType(PendantModule.class).initPendant();
            pkManager = new PkRoomManager(liveModel, getActivity())
                    .setProgressContainer((FrameLayout) rootView.findViewById(R.id.pk_progress_container))
                    .setAnchorView(operContainer)
                    .setRoomCallback(pkState);
            pkManager.checkPkStatus();
            if (liveModel.isMultiLive()) {
                loadLinkUsers(liveModel);
            }
        }
    }

    /**
     * A multi-live room's seats stand in its live state: who sits where, and whether the host is
     * muted.
     */
    private void loadLinkUsers(final LiveModel live) {
        LiveNetManager.fetchLiveStatDefaultUrl(null, live.id, live.live_type, live.multi)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    if (rsp != null && rsp.isSuccess() && rsp.getData() != null) {
                        getFragmentByType(MultiLinkModule.class).updateLinkUsers(live, rsp.getData().mker, rsp.getData().mute);
                    }
                }, error -> {
                });
    }

    @Override
    protected void onLiveModelReady(LiveModel model) {
        landscape = model != null && model.landscape == 1;
        pkActive = landscape;
        if (model != null) {
            getFragmentByType(GuardModule.class).updateAccount(model.creator, model);
            // the host's card beside the audience: his name, portrait and id
            AnchorView anchor = (AnchorView) rootView.findViewById(R.id.room_anchor_view);
            anchor.setRoomUsersViewWeakReference(usersView);
            anchor.setLiveModel(model);
            anchor.setCreator(model.creator);
        }
        getFragmentByType(MultiLinkModule.class).initMultiLink();
        // another live, or the same one loaded again with another link flag, gets a link manager of
        // its own, not one more beside the last; the same live loaded again keeps its manager
        if (model == null || linkLive == null || !model.id.equals(linkLive.id) || model.link != linkLive.link) {
            getFragmentByType(LinkMicModule.class).releaseLink();
            getFragmentByType(LinkMicModule.class).setupLink();
            linkLive = model;
        }
    }

    @Override
    public <T extends IRoomSubModule> T getFragmentByType(Class<? extends T> clazz) {
        return subModuleManager.getSubModule(clazz);
    }

    /**
     * The room's notices (the back end's notice, the room's announcement) go to its notice module.
     */
    public void onEventMainThread(NoticeEvent event) {
        getFragmentByType(NoticeModule.class).onLiveEvent(event);
    }

    @Override
    public void onStart() {
        super.onStart();
        subModuleManager.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        subModuleManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        subModuleManager.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        subModuleManager.onStop();
    }

    @Override
    public void onDestroyView() {
        subModuleManager.onDetach();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        leaveRoom();
        subModuleManager.onDestroy();
        super.onDestroy();
    }

    /**
     * Leaves the room on the long connection, once, and clears what the room left behind.
     */
    private void leaveRoom() {
        if (!joined) {
            return;
        }
        joined = false;
        unregisterListeners();
        if (pkManager != null) {
            pkManager.release();
            pkManager = null;
        }
        RoomSocketSender.leaveRoom(getLiveId2(), liveModel != null && liveModel.isPublic());
        onRoomLeave();
        clearRoomState();
    }

    /**
     * The bottom bar: chat opens the chat input, the gift button the gift wall, link the link ask,
     * emoji the emoji wall; share and close as the room's other share and back do.
     */
    @Override
    protected void onBarClick(View view) {
        switch (view.getId()) {
            case R.id.img_chat:
                showOverlay();
                chatView.showKeyboard();
                break;
            case R.id.img_like:
                getFragmentByType(GiftWallController.class).showGiftWall();
                break;
            case R.id.img_link_mic:
                // on a live that has links, the link ask, as the link entry's own tap hands it to
                // the room's link manager
                if (LiveModelChecks.isLinked(liveModel) && !getFragmentByType(LinkMicModule.class).isLinkClosed()) {
                    getFragmentByType(LinkMicModule.class).linkController.onSlotRemoved(1);
                }
                break;
            case R.id.img_emoji_enter:
                getFragmentByType(MultiLinkModule.class).resetEmojiRender();
                break;
            case R.id.img_shareroom:
                DMGT.showRoomShareDialog(getActivity(), liveModel, false, "pub", "", shareCount);
                break;
            case R.id.img_shutdown:
                onRoomClosed();
                break;
            default:
                break;
        }
    }

    // ---- RoomFragmentView

    @Override
    public String getLiveId() {
        return getLiveId2();
    }

    @Override
    public void onRoomExit() {
        leaveRoom();
        Activity host = getActivity();
        if (host != null && !host.isFinishing()) {
            host.finish();
        }
    }

    /**
     * "Go back" on the channel's finish panel leaves the room as the exit button does.
     */
    @Override
    public void goBack() {
        onRoomExit();
    }

    /**
     * The room closes (back, a kick-out, the leave message): its play ends and the viewer leaves it.
     */
    @Override
    public void onRoomClosed() {
        if (!isLiveEnded) {
            isLiveEnded = true;
            onLiveEnd();
        }
        onRoomExit();
    }

    @Override
    public void onRefresh() {
        refreshRoomState();
    }

    /**
     * The user was kicked out of the room.
     */
    @Override
    public void onLeave() {
        onRoomExit();
    }

    // ---- abstract parts of the base page

    @Override
    protected boolean isTipSuppressed() {
        return cleanMode;
    }

    @Override
    protected void showSuppressedTip() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getRoomViewId() {
        return R.id.room_root;
    }

    @Override
    public void refreshRoomState() {
        if (usersView != null && liveModel != null) {
            usersView.setLiveModel(liveModel);
        }
    }

    @Override
    public void onLiveStart() {
        isLiveEnded = false;
        setLoading(false);
    }

    @Override
    public void onLiveEnd() {
        isLiveEnded = true;
        setLoading(false);
        if (hostView != null) {
            hostView.releasePlayback();
        }
    }

    @Override
    public void onRoomOpen() {
        if (hostView != null) {
            hostView.startPlayback();
        }
    }

    // ---- LiveRoomView

    @Override
    public void updateModel(LiveModel model) {
        if (model == null) {
            return;
        }
        liveModel = model;
        if (rootView != null) {
            onLiveModelLoaded();
        }
    }

    @Override
    public void onModelChanged(LiveModel model) {
        updateModel(model);
    }

    @Override
    public void setLoading(boolean isLoading) {
        loading = isLoading;
        if (loadingView != null) {
            loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setMuted(boolean isMuted) {
        muted = isMuted;
        if (hostView != null) {
            hostView.setMuted(isMuted);
        }
    }

    @Override
    public boolean isRoomMuted() {
        return muted;
    }

    @Override
    public void setSoundEnabled(boolean isSetSoundEnabled) {
        setMuted(!isSetSoundEnabled);
    }

    @Override
    public void bindPlayer(VideoPlayer player) {
        this.player = player;
    }

    // ---- MultiLinkViewCallback: the bar that picks whom a gift goes to, on top of the gift wall

    @Override
    public void bindView(View rootView) {
        getFragmentByType(GiftWallController.class).setTopSelectView(rootView);
    }

    @Override
    public void onShow() {
        getFragmentByType(GiftWallController.class).showSelectGiftView();
    }

    @Override
    public void onHide() {
        getFragmentByType(GiftWallController.class).resumeGiftWall();
    }

    @Override
    public void onDestroy2() {
        getFragmentByType(GiftWallController.class).clearGiftWall();
    }

    @Override
    public void onRefresh2() {
        getFragmentByType(GiftWallController.class).clearGiftWall();
    }

    // ---- GiftWallListener: what the room's gift wall reports

    /**
     * A gift chosen on the wall goes out on the room's long connection. Send types 2, 3 and 5
     * close the wall after sending, and the others keep it open.
     */
    @Override
    public void sendGift2(@Nullable GiftSendParam requestParam) {
        if (requestParam == null) {
            return;
        }
        getFragmentByType(MultiLinkModule.class).applyGiftWallParams(requestParam);
        RoomSocketSender.sendGift(requestParam);
        if (requestParam.sendType == 2 || requestParam.sendType == 3 || requestParam.sendType == 5) {
            getFragmentByType(GiftWallController.class).hideGiftWall(true);
        }
    }

    @Override
    public void sendContinueGiftEnd(ReqContinueGiftEndParam reqContinueGiftEndParam) {
        getFragmentByType(MultiLinkModule.class).applyContinueGiftParams(reqContinueGiftEndParam);
        RoomSocketSender.sendContinueGift(reqContinueGiftEndParam);
    }

    @Override
    public void onHide(boolean hasAnim) {
        showControls();
    }

    @Override
    public void onShow2() {
        hideControls();
    }

    @Override
    public void onGiftSelected(int type, GiftModel gift) {
    }

    @Override
    public void onDragStart() {
        ServiceCenter.get(ChargeService.class).openChargeFrom(getActivity(), "room", "click_charge");
    }

    @Override
    public void onDragEnd() {
        getFragmentByType(GiftWallController.class).hideGiftWall(true);
        DMGT.showDiamondExchangeDialog(getContext());
    }

    @Override
    public void sendGift2(LiveRoomView.LiveRoomViewPlayerCallback callback) {
        this.playerCallback = callback;
    }

    @Override
    public void setPlayerState(int playerState, boolean isWindowStartShow) {
        this.playerState = playerState;
        if (playerCallback != null) {
            playerCallback.onStateChanged(isWindowStartShow, playerCallback.getVideoWidth());
        }
    }

    @Override
    public void enterFullScreen() {
        landscape = true;
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (hostView != null) {
            hostView.setFullScreen(true);
        }
    }

    @Override
    public void exitFullScreen() {
        landscape = false;
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (hostView != null) {
            hostView.setFullScreen(false);
        }
    }

    @Override
    public void showControls() {
        controlsShown = true;
        if (operContainer != null) {
            operContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideControls() {
        controlsShown = false;
        if (operContainer != null) {
            operContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public boolean isLandscapeMode() {
        return landscape;
    }

    @Override
    public boolean isPlayerPaused() {
        return isPaused;
    }

    @Override
    public boolean isPlayingAd() {
        return playingAd;
    }

    public void setPlayingAd(boolean playingAd) {
        this.playingAd = playingAd;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void onLayoutComplete(int width, int height, int marginLeft, int marginTop, int videoHeight) {
        this.layoutWidth = width;
        this.layoutHeight = height;
        this.videoHeight = videoHeight;
        if (pkManager != null) {
            pkManager.setVideoPosition(height, marginTop, videoHeight, width, marginLeft);
        }
        // the multi-live seats lie over the video, so they follow its layout
        if (liveModel != null && liveModel.isMultiLive()) {
            getFragmentByType(MultiLinkModule.class).adjustUserControlLayout(width, height, marginLeft, marginTop);
        }
    }

    // ---- asked by the modules and the channel

    /**
     * Leaves the PK layout when the room is paused.
     */
    public void pauseOperPk() {
        pkSetup = false;
        pkActive = landscape;
    }

    public void enterPkSetup() {
        pkSetup = true;
        pkActive = true;
    }

    /**
     * A clean screen hides the room's controls and tips and leaves the video.
     */
    public void setCleanMode(boolean clean) {
        cleanMode = clean;
        if (clean) {
            hideControls();
        } else {
            showControls();
        }
    }

    public boolean isLandscapeCleaned() {
        return landscape && cleanMode;
    }

    public void setIconVisible(boolean visible) {
        iconVisible = visible;
        if (usersView != null) {
            usersView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setHasChannel(boolean hasChannel) {
        this.hasChannel = hasChannel;
    }

    public boolean hasChannel() {
        return hasChannel;
    }

    /**
     * Whether the room is a public (open) live.
     */
    public boolean isPublicStatus() {
        return liveModel != null && liveModel.isPublic();
    }
}
