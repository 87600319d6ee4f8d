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
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.share.record.RecordShareEntity;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.IRoomSubModule;
import com.quavatro.cyvozo.business.room.ui.view.CreatorRoomChatView;
import com.quavatro.cyvozo.business.room.ui.view.CreatorRoomOperView;
import com.quavatro.cyvozo.business.room.ui.view.LiveFinishHostView;
import com.quavatro.cyvozo.business.room.ui.view.RoomUsersView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.TipPopup;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.h5container.ui.InKeH5Dialog;
import com.quavatro.meelivevideo.VideoPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * The creator's page of a live room. CreateRoomActivity adds it when the live starts, with the
 * live in its arguments; it joins the room on the long connection, sends the stream through the
 * activity's encoder, shows the chat and audience, and ends the live on the creator's word,
 * leaving the room and showing the live's summary.
 */
public class CreateRoomFragment extends BaseRoomFragment {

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
        }
        operView.setOnOperBtnClickListener(this::onOperClick);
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
        logLiveStart(liveModel.distance, false);
        Activity host = getActivity();
        if (host instanceof CreateRoomActivity) {
            ((CreateRoomActivity) host).startPublishing(liveModel.publish_addr);
        }
        onRoomEnter();
    }

    private void onOperClick(View view) {
        switch (view.getId()) {
            case R.id.img_shutdown:
                handleBackKey();
                break;
            case R.id.img_chat:
                showChatPage();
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

    public void showBackgroundMusicPanel() {
        if (operView != null) {
            operView.setLiveMusicState(1);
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
