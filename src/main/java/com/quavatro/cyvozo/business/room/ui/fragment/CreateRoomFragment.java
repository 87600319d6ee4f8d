package com.quavatro.cyvozo.business.room.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageDispatcher;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.roompk.entity.PKUserInfo;
import com.quavatro.cyvozo.business.room.roompk.entity.PkModel;
import com.quavatro.cyvozo.business.room.roompk.entity.PushAddressChangeEntity;
import com.quavatro.cyvozo.business.room.roompk.listener2.PkRoomListener;
import com.quavatro.cyvozo.business.room.roompk.manager.PkDialogController;
import com.quavatro.cyvozo.business.room.roompk.manager.RoomPkManager;
import com.quavatro.cyvozo.business.room.roompk.ui.RoomPKTipView;
import com.quavatro.cyvozo.business.room.roompk.ui.RoomPkWindowControlLayout;
import com.quavatro.cyvozo.business.room.roompk.ui.view.gift.PkGiftContainer;
import com.quavatro.cyvozo.business.room.share.record.RecordShareEntity;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.IRoomSubModule;
import com.quavatro.cyvozo.business.room.ui.view.CreatorRoomChatView;
import com.quavatro.cyvozo.business.room.ui.view.CreatorRoomOperView;
import com.quavatro.cyvozo.business.room.ui.view.LiveFinishHostView;
import com.quavatro.cyvozo.business.room.ui.view.RoomUsersView;
import com.quavatro.cyvozo.business.room.ui.view.CreatorRoomLyricView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.TipPopup;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.h5container.ui.InKeH5Dialog;
import com.quavatro.cyvozo.mechanism.chatter.RoomChatterView;
import com.quavatro.meelivevideo.VideoPlayer;
import com.quavatro.cyvozo.business.room.acco.model.manager.AudioEffectSettings;
import com.quavatro.cyvozo.business.room.bottomvp.AnchorBottomPagerAdapter;
import com.quavatro.cyvozo.business.room.bottomvp.BaseItemView;
import com.quavatro.cyvozo.business.room.bottomvp.FunctionalCenterItemView;
import com.quavatro.cyvozo.business.room.bottomvp.ui.view.GiftItemView;
import com.quavatro.cyvozo.business.room.model.RoomPluginCtrl;
import com.quavatro.cyvozo.business.room.model.RoomPluginModel;
import com.quavatro.cyvozo.business.room.link.RoomHostLinkMicManager;
import com.quavatro.cyvozo.business.room.link.callback.LinkStateCallback;
import com.quavatro.cyvozo.business.room.link.ui.LinkMainControlView;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkHostManager;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkHostControlLayout;
import com.quavatro.cyvozo.business.room.popup.BeautySettingWindow;
import com.quavatro.cyvozo.business.room.popup.LiveMusicWindow;
import com.quavatro.cyvozo.business.room.ui.dialog.RoomNewEqDialog;
import com.quavatro.cyvozo.mechanism.player.PlayerHelper;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The creator's page of a live room. CreateRoomActivity adds it when the live starts, with the
 * live in its arguments; it joins the room on the long connection, sends the stream through the
 * activity's encoder, shows the chat and audience, and ends the live on the creator's word,
 * leaving the room and showing the live's summary.
 */
public class CreateRoomFragment extends BaseRoomFragment implements PkRoomListener {

    /**
     * Whether the chat bubbles take the full width; the chat sizer reads it.
     */
    public static boolean fullWidthChat = false;

    public Context context;
    /**
     * The H5 page a room button opened, while it shows.
     */
    public InKeH5Dialog h5Dialog;

    private CreatorRoomOperView operView;
    /**
     * The PK entry of the control bar; the PK views disable it while they close.
     */
    public View pkController;
    /**
     * Where the PK's matching state shows: the control bar.
     */
    public CreatorRoomOperView pkStatusView;
    private View loadingView;
    private FrameLayout finishContainer;
    private boolean multiLinkMode = false;
    private boolean positionSwitch = false;
    private boolean joined = false;
    private boolean votingPaused = false;
    private boolean muted = false;
    private boolean controlsShown = true;
    private long startLiveTime;
    private final Map<Class<?>, IRoomSubModule> subModules = new HashMap<>();
    /**
     * The bottom pager: the function centre and the gift page, one tab each in the control bar.
     */
    private android.support.v4.view.ViewPager bottomPager;
    private FunctionalCenterItemView functionCenterView;
    private GiftItemView giftItemView;
    private LiveMusicWindow musicWindow;
    private MultiLinkHostManager multiLinkHostManager;
    /**
     * The host's mic links (a live not in multi mode): the enter view, its apply list and the
     * linked users' windows.
     */
    private RoomHostLinkMicManager hostLinkManager;
    /**
     * The room's PK while the live runs: its dialogs and invites, and its window, score and exit.
     */
    private PkDialogController pkDialogs;
    private RoomPkManager roomPk;
    /**
     * The host's singing: plays the accompaniment the picker hands over (message 3009) with its
     * lyrics.
     */
    private CreatorRoomLyricView lyricView;

    public static CreateRoomFragment newInstance(Bundle bundle) {
        CreateRoomFragment fragment = new CreateRoomFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            LiveParcelableParam param = arguments.getParcelable("LIVE_MODEL");
            if (param != null) {
                liveModel = param.toLiveModel();
            }
            multiLinkMode = arguments.getBoolean("MULTI_LINK_MODE", false);
            positionSwitch = arguments.getBoolean("POSITION_SWITCH", false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_room;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = (ViewGroup) view;
        initViews();
        layoutListener.registerListener(container);
        if (liveModel != null) {
            startLive();
        }
    }

    @Override
    protected void initViews() {
        chatView = (CreatorRoomChatView) rootView.findViewById(R.id.chat_container);
        usersView = (RoomUsersView) rootView.findViewById(R.id.users_container);
        operView = (CreatorRoomOperView) rootView.findViewById(R.id.oper_container);
        pkStatusView = operView;
        pkController = operView.pkContainer;
        tipView = (TextView) rootView.findViewById(R.id.txt_room_tip);
        loadingView = rootView.findViewById(R.id.room_loading);
        finishContainer = (FrameLayout) rootView.findViewById(R.id.live_finish_container);

        chatView.setRoomDialog(this);
        usersView.setRoomUsersModel(userOptions);
        usersView.setPrivateChatListener(chatView);
        RoomManager.ins().privateChatListener = chatView;
        if (liveModel != null) {
            chatView.setRoomId(liveModel.id);
            usersView.setData(liveModel.id);
            operView.setData(liveModel);
            ((RoomChatterView) rootView.findViewById(R.id.room_chatter_view)).setLiveId(liveModel.id);
        }
        operView.setOnOperBtnClickListener(this::onOperClick);
        initBottomPager();
        View maskView = rootView.findViewById(R.id.mask_view);
        if (maskView != null) {
            maskView.setOnClickListener(this);
        }
        initAnimations();
        setLoading(false);
    }

    /**
     * Joins the room as its creator and starts sending the stream to the live's address.
     */
    private void startLive() {
        setLiveSlot(liveModel);
        initRoomInfo();
        if (joined) {
            return;
        }
        joined = true;
        startLiveTime = System.currentTimeMillis();
        enterTime = startLiveTime;
        RoomManager.ins().setEnterTime(enterTime);
        markInRoom();
        registerListeners();
        // his own lines come back through the room (PublicMessageManager.send), the others'
        // through the room's dispatcher, as the viewer's
        PublicMessageManager.getInstance().setRefreshListener(this);
        PublicMessageDispatcher.getInstance().setRefreshListener(this);
        lyricView = (CreatorRoomLyricView) rootView.findViewById(R.id.creator_room_lyric_view);
        if (lyricView != null && getActivity() instanceof CreateRoomActivity) {
            lyricView.setVideoManager(((CreateRoomActivity) getActivity()).videoManager);
            lyricView.registerListeners();
        }
        if (multiLinkMode) {
            startMultiLink();
        } else {
            startHostLink();
        }
        logLiveStart(liveModel.distance, false);
        Activity host = getActivity();
        if (host instanceof CreateRoomActivity) {
            ((CreateRoomActivity) host).startPublishing(liveModel.publish_addr);
        }
        onRoomEnter();
        pkDialogs = new PkDialogController(host, this, liveModel);
        pkDialogs.setMultiRoom(multiLinkMode);
        roomPk = new RoomPkManager(host, liveModel)
                .setWindowControlLayout((RoomPkWindowControlLayout) rootView.findViewById(R.id.pk_window_layout))
                .setDecorContainer((FrameLayout) rootView.findViewById(R.id.pk_decor_container))
                .setPkTipView((RoomPKTipView) rootView.findViewById(R.id.pk_tip_view))
                .setGiftContainer((PkGiftContainer) rootView.findViewById(R.id.pk_gift_container))
                .setVideoManager(host instanceof CreateRoomActivity ? ((CreateRoomActivity) host).videoManager : null);
        roomPk.setRoomCallback(this);
    }

    private void onOperClick(View view) {
        switch (view.getId()) {
            case R.id.img_shutdown:
                handleBackKey();
                break;
            case R.id.img_chat:
                chatView.setChatType(1);
                showChatPage();
                break;
            case R.id.creator_room_functional_center:
                // the function centre is the bottom pager's first page
                boolean shown = bottomPager != null && bottomPager.getVisibility() == View.VISIBLE && bottomPager.getCurrentItem() == 0;
                if (bottomPager != null) {
                    bottomPager.setCurrentItem(0);
                    bottomPager.setVisibility(shown ? View.GONE : View.VISIBLE);
                }
                operView.hideRedDot();
                break;
            case R.id.live_music:
                showBackgroundMusicPanel();
                break;
            case R.id.pk_container:
                // as the function centre's PK item
                if (canStartPk()) {
                    EventBus.getDefault().post(new PkModel());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back asks the creator whether to end the live; a live that has ended closes the screen.
     */
    public void handleBackKey() {
        Activity host = getActivity();
        if (host == null) {
            return;
        }
        if (isLiveEnded) {
            host.finish();
            return;
        }
        // during a PK the PK's own exit dialog asks, and breaks the PK before the live ends
        if (isPkInProgress()) {
            roomPk.showExitDialog(true, true);
            return;
        }
        TipDialogs.showTwoButtonDialog(host, getString(R.string.create_room_end_live_confirm),
                getString(R.string.create_room_end_live_cancel), getString(R.string.create_room_end_live_ok),
                new InkeDialogTwoButton.ButtonListener() {
                    @Override
                    public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                        dialog.dismiss();
                        endLive();
                    }
                });
    }

    /**
     * Ends the live: stops the stream, leaves the room and shows the live's summary.
     */
    public void endLive() {
        if (isLiveEnded) {
            return;
        }
        isLiveEnded = true;
        Activity host = getActivity();
        if (host instanceof CreateRoomActivity && ((CreateRoomActivity) host).videoManager != null) {
            ((CreateRoomActivity) host).videoManager.stopSend();
        }
        leaveRoom();
        showFinishView();
    }

    private void leaveRoom() {
        if (!joined) {
            return;
        }
        joined = false;
        unregisterListeners();
        if (lyricView != null) {
            lyricView.unregisterListeners();
        }
        if (musicWindow != null) {
            musicWindow.closeWindow();
        }
        if (hostLinkManager != null) {
            hostLinkManager.unbind();
            hostLinkManager = null;
        }
        if (pkDialogs != null) {
            pkDialogs.release();
            pkDialogs = null;
        }
        if (roomPk != null) {
            roomPk.breakPk();
            roomPk = null;
        }
        RoomSocketSender.leaveRoom(getLiveId2(), liveModel != null && liveModel.isPublic());
        onRoomLeave();
        clearRoomState();
    }

    private void showFinishView() {
        if (finishContainer == null || getActivity() == null || liveModel == null) {
            return;
        }
        LiveFinishHostView hostFinishView = new LiveFinishHostView(getActivity(), !liveModel.isPublic());
        hostFinishView.setActivity(getActivity());
        hostFinishView.setStartLiveTime(startLiveTime);
        hostFinishView.loadLive(liveModel.id, this, startLiveTime);
        finishContainer.removeAllViews();
        finishContainer.addView(hostFinishView);
        finishContainer.setVisibility(View.VISIBLE);
        hideControls();
    }

    @Override
    public void onDestroy() {
        leaveRoom();
        super.onDestroy();
    }

    public void showRecordShareDialog(Activity activity, LiveModel model, String effectUrl, String audioUrl, RecordShareEntity entity) {
        shareRecord(activity, model, effectUrl, audioUrl, entity);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The encoder asked for the stream to be sent again: it starts again on the live's address.
     */
    public void refreshPlayer() {
        Activity host = getActivity();
        if (!isLiveEnded && host instanceof CreateRoomActivity) {
            ((CreateRoomActivity) host).startPublishing(RoomManager.ins().publish_addr);
        }
    }

    public boolean isTrackingEnabled() {
        return !isLiveEnded && isAdded();
    }

    public void showChatPage() {
        if (chatView instanceof CreatorRoomChatView) {
            chatView.setVisibility(View.VISIBLE);
            ((CreatorRoomChatView) chatView).showKeyboard();
        }
    }

    /**
     * A vote page covers the room; the controls wait until it closes.
     */
    public void pauseForVoting() {
        votingPaused = true;
        hideControls();
    }

    public void resumeFromVoting() {
        votingPaused = false;
        h5Dialog = null;
        showControls();
    }

    public boolean canOpenH5Dialog() {
        return !isLiveEnded && !votingPaused && h5Dialog == null;
    }

    public boolean canStartPk() {
        return !isLiveEnded && !multiLinkMode;
    }

    /**
     * The PK button of the control bar: its visibility and picture, or the matching state.
     */
    public void setBottomButton(int visibility, int res, boolean isMatching) {
        if (operView != null) {
            operView.setPkState(visibility, res, isMatching);
        }
        if (pkDialogs != null) {
            pkDialogs.setMatching(isMatching);
        }
    }

    /**
     * The PK entry (the control bar's, the function centre's): the matching view while the host
     * waits for a match, otherwise the choice of area.
     */
    public void onEventMainThread(PkModel model) {
        if (getActivity() == null || !canStartPk()) {
            return;
        }
        android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        if (pkDialogs != null && pkDialogs.isMatching()) {
            com.quavatro.cyvozo.business.room.roompk.ui.fragment.PkDialogController.getInstance().showDialog(fm, "matching", null);
        } else {
            com.quavatro.cyvozo.business.room.roompk.ui.fragment.PkDialogController.getInstance().showSelectArea(fm);
        }
    }

    // ---- PkRoomListener: what the room's PK tells the host's screen

    /**
     * The PK starts: the preview takes its half of the screen and the stream goes to the PK's
     * push address.
     */
    @Override
    public void onPkStart(String pushAddr, PKUserInfo selfUser, PKUserInfo opponentUser) {
        Activity host = getActivity();
        if (host instanceof CreateRoomActivity) {
            ((CreateRoomActivity) host).layoutForPk(true, false);
            ((CreateRoomActivity) host).startPublishing(pushAddr);
        }
    }

    /**
     * The PK button of the control bar follows the PK (its picture while the PK runs, and after).
     */
    @Override
    public void onScoreUpdate(int visibility, int res, boolean isMatching) {
        setBottomButton(visibility, res, isMatching);
    }

    @Override
    public boolean isPkInProgress() {
        return roomPk != null && roomPk.isPkRunning();
    }

    @Override
    public void onPkFinish() {
        Activity host = getActivity();
        if (host instanceof CreateRoomActivity) {
            ((CreateRoomActivity) host).layoutForPk(false, false);
        }
    }

    /**
     * The host left the PK to end the live.
     */
    @Override
    public void onPkCancel() {
        endLive();
    }

    @Override
    public void onPushAddressChange(PushAddressChangeEntity data) {
        Activity host = getActivity();
        if (host instanceof CreateRoomActivity) {
            ((CreateRoomActivity) host).startPublishing(data.publish_addr);
        }
    }

    /**
     * As setBottomButton, once the PK's state has been refreshed; the PK entry takes clicks again.
     */
    public void updateBottomButton(int visibility, int res, boolean isMatching) {
        setBottomButton(visibility, res, isMatching);
        if (pkController != null) {
            pkController.setEnabled(true);
        }
    }

    /**
     * The back end's word on a new PK feature, shown as a tip over the PK entry.
     */
    public void showPkNewFunReminder(String text) {
        if (getActivity() == null || pkController == null || android.text.TextUtils.isEmpty(text)) {
            return;
        }
        TipDialogs.showTip(getActivity(), pkController, text, 5000, true, TipPopup.STYLE_DEFAULT);
    }

    /**
     * The background music panel; the music button shows its player's state once it closes.
     */
    public void showBackgroundMusicPanel() {
        Activity host = getActivity();
        if (operView == null || !(host instanceof CreateRoomActivity)) {
            return;
        }
        if (musicWindow == null) {
            musicWindow = new LiveMusicWindow(host, ((CreateRoomActivity) host).videoManager);
            musicWindow.setOnDismissListener(() -> operView.setLiveMusicState(musicWindow.getPlayerState()));
        }
        musicWindow.showAtLocation(rootView, android.view.Gravity.BOTTOM, 0, 0);
        operView.setLiveMusicState(musicWindow.getPlayerState());
    }

    /**
     * Builds the bottom pager's pages: the function centre (filled once the room's plugins are
     * known) and the gift page with its contributors and gift list.
     */
    private void initBottomPager() {
        bottomPager = (android.support.v4.view.ViewPager) rootView.findViewById(R.id.anchor_bottom_pager);
        Activity host = getActivity();
        if (bottomPager == null || host == null || liveModel == null) {
            return;
        }
        functionCenterView = new FunctionalCenterItemView(host, this::onFunctionClick, 0);
        giftItemView = new GiftItemView(host, liveModel);
        bottomPager.setAdapter(new AnchorBottomPagerAdapter(Arrays.<BaseItemView>asList(functionCenterView, giftItemView)));
        operView.setViewPagerAndIcons(bottomPager, Arrays.asList(R.drawable.tab_room_moren, R.drawable.icon_gift_chat));
        operView.setOnPageChangeListener(position -> {
            bottomPager.setVisibility(View.VISIBLE);
            // the gift page shows its contributors as they stand now
            if (bottomPager.getCurrentItem() == 1) {
                giftItemView.onPageSelected(giftItemView.getIndex());
            }
        });
        RoomPluginCtrl.getRoomPlugins(new HttpCallback<ObjectResponse<RoomPluginModel>>() {
            @Override
            public void handleResponse(ObjectResponse<RoomPluginModel> response) {
                setFunctionCenterData(response.getData());
            }

            @Override
            public void onFail(int code, String message) {
                setFunctionCenterData(null);
            }
        }, liveModel.live_type).subscribe(new DefaultSubscriber<>("CreateRoomFragment getRoomPlugins"));
    }

    /**
     * Multi mode (the create dialog's choice): the preview takes its cell of the seats, and the
     * host's seats with their apply list come in.
     */
    private void startMultiLink() {
        Activity host = getActivity();
        MultiLinkHostControlLayout seats = (MultiLinkHostControlLayout) rootView.findViewById(R.id.multi_link_host_control);
        if (!(host instanceof CreateRoomActivity) || seats == null) {
            return;
        }
        ((CreateRoomActivity) host).measureScreen();
        seats.setVisibility(View.VISIBLE);
        multiLinkHostManager = new MultiLinkHostManager(liveModel, seats);
        multiLinkHostManager.addEnterView(host, (ViewGroup) rootView.findViewById(R.id.multi_link_host_enter_container));
    }

    /**
     * As LinkMicModule starts the viewer's links: the host's link manager on the room's link view;
     * a link's new stream address is where the host's stream goes.
     */
    private void startHostLink() {
        LinkMainControlView linkView = (LinkMainControlView) rootView.findViewById(R.id.link_host_control);
        if (getActivity() == null || linkView == null) {
            return;
        }
        hostLinkManager = new RoomHostLinkMicManager();
        hostLinkManager.setNumChangeCallBack(linkView::refreshLayout);
        hostLinkManager.setCreateRoomCallBack(new LinkStateCallback() {
            @Override
            public void onLinkStart() {
            }

            @Override
            public void onLinkStop() {
            }

            @Override
            public void onLinkError(String address) {
                refreshPlayerAt(address);
            }
        });
        hostLinkManager.startLinkRoom(liveModel, getActivity(), linkView);
    }

    private void refreshPlayerAt(String address) {
        Activity host = getActivity();
        if (!isLiveEnded && host instanceof CreateRoomActivity) {
            ((CreateRoomActivity) host).startPublishing(address);
        }
    }

    private void setFunctionCenterData(RoomPluginModel plugins) {
        Activity host = getActivity();
        if (functionCenterView != null && host instanceof CreateRoomActivity) {
            functionCenterView.setData(((CreateRoomActivity) host).videoManager, liveModel, liveModel.pub_stat == 0, plugins, multiLinkMode);
        }
    }

    /**
     * The function centre's live tools; each item's id is its picture.
     */
    private void onFunctionClick(View view) {
        Activity host = getActivity();
        if (!(host instanceof CreateRoomActivity) || ((CreateRoomActivity) host).videoManager == null) {
            return;
        }
        com.quavatro.meelivevideo.VideoManager videoManager = ((CreateRoomActivity) host).videoManager;
        switch (view.getId()) {
            case R.drawable.creator_functional_center_share_selector:
                DMGT.showRoomShareDialog(host, liveModel, false, "pub", "", 0);
                break;
            case R.drawable.creator_functional_center_live_title_selector:
                // the chat view's title editor (its chatType 2), shown as the chat page is
                chatView.setChatType(2);
                rootView.post(new CreateRoomFragment$18(this));
                break;
            case R.drawable.creator_functional_center_beauty_selector:
                new BeautySettingWindow(host, videoManager).showAtLocation(rootView, android.view.Gravity.BOTTOM, 0, 0);
                break;
            case R.drawable.creator_functional_center_mirror_selector:
                boolean mirror = !PreferenceManager.getInstance().getBoolean("mirror_switch", false);
                PreferenceManager.getInstance().putBoolean("mirror_switch", mirror);
                videoManager.setFrontMirror(mirror);
                functionCenterView.updateSwitchItem((Integer) view.getTag(), mirror, getString(mirror ? R.string.live_mirror_on : R.string.live_mirror_off));
                break;
            case R.drawable.creator_functional_center_camera_selector:
                PlayerHelper.switchCamera(host, videoManager);
                // the flash or mirror item follows the camera (its slot, counted from one)
                functionCenterView.setFlightOrMirrorIcon((liveModel.pub_stat == 0 || (liveModel.newbie != null && liveModel.newbie.is_newbie)) ? 4 : 5);
                break;
            case R.drawable.creator_functional_center_sound_console_selector:
                new RoomNewEqDialog(host, videoManager, new AudioEffectSettings(videoManager)).show();
                break;
            case R.drawable.creator_functional_center_sing_selector:
                DMGT.showAccoSearchDialog(host);
                break;
            case R.drawable.love:
                if (multiLinkHostManager != null) {
                    multiLinkHostManager.sendLoveEffect();
                }
                break;
            default:
                break;
        }
    }

    // ---- RoomFragmentView and LiveRoomView

    @Override
    public String getLiveId() {
        return getLiveId2();
    }

    @Override
    public void onRoomExit() {
        endLive();
    }

    @Override
    public void onRoomClosed() {
        if (!isLiveEnded) {
            isLiveEnded = true;
            leaveRoom();
            showFinishView();
        } else if (getActivity() != null) {
            // after the end, the end screen's back-to-home closes the room page
            getActivity().finish();
        }
    }

    @Override
    public void onRefresh() {
        refreshRoomState();
    }

    @Override
    public void onLeave() {
        endLive();
    }

    @Override
    protected boolean isTipSuppressed() {
        return votingPaused;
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
    }

    @Override
    public void onLiveEnd() {
        onRoomClosed();
    }

    @Override
    protected void onLiveModelReady(LiveModel model) {
        if (operView != null) {
            operView.setData(model);
        }
    }

    @Override
    public void onRoomOpen() {
        setLoading(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends IRoomSubModule> T getFragmentByType(Class<? extends T> clazz) {
        return (T) subModules.get(clazz);
    }

    @Override
    public void updateModel(LiveModel model) {
        if (model != null) {
            liveModel = model;
            onLiveModelReady(model);
        }
    }

    @Override
    public void onModelChanged(LiveModel model) {
        updateModel(model);
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (loadingView != null) {
            loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setMuted(boolean isMuted) {
        muted = isMuted;
    }

    @Override
    public boolean isRoomMuted() {
        return muted;
    }

    @Override
    public void setSoundEnabled(boolean isSetSoundEnabled) {
        setMuted(!isSetSoundEnabled);
    }

    // The creator sends the stream and plays none: the player calls have nothing to act on here.

    @Override
    public void bindPlayer(VideoPlayer player) {
    }

    @Override
    public void sendGift2(LiveRoomView.LiveRoomViewPlayerCallback callback) {
    }

    @Override
    public void setPlayerState(int playerState, boolean isWindowStartShow) {
    }

    @Override
    public void enterFullScreen() {
    }

    @Override
    public void exitFullScreen() {
    }

    @Override
    public void showControls() {
        controlsShown = true;
        if (operView != null) {
            operView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideControls() {
        controlsShown = false;
        if (operView != null) {
            operView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public boolean isLandscapeMode() {
        return false;
    }

    @Override
    public boolean isPlayerPaused() {
        return isPaused;
    }

    @Override
    public boolean isPlayingAd() {
        return false;
    }

    @Override
    public int getVideoHeight() {
        return rootView != null ? rootView.getHeight() : 0;
    }

    @Override
    public void onLayoutComplete(int width, int height, int marginLeft, int marginTop, int videoHeight) {
    }

    public boolean isPositionSwitchOn() {
        return positionSwitch;
    }

    public boolean isMultiLinkMode() {
        return multiLinkMode;
    }
}
