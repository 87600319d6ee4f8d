package com.quavatro.cyvozo.business.audio.host.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.business.audio.audience.ui.view.AudioRoomWithBottomView;
import com.quavatro.cyvozo.business.audio.base.AudioRoomBaseFragment;
import com.quavatro.cyvozo.business.audio.castpic.CastPicCardScrollView;
import com.quavatro.cyvozo.business.audio.club.AudioClubPresenter;
import com.quavatro.cyvozo.business.audio.club.ClubPermissions;
import com.quavatro.cyvozo.business.audio.club.DialogUtils;
import com.quavatro.cyvozo.business.audio.host.ui.view.AudioCreatorRoomOperView;
import com.quavatro.cyvozo.business.audio.host.ui.view.AudioHostMoreView;
import com.quavatro.cyvozo.business.audio.host.ui.view.AudioLiveFinishHostView;
import com.quavatro.cyvozo.business.audio.link.AudioHostLink;
import com.quavatro.cyvozo.business.audio.link.linklist.linkdialog.AudioLinkListViewDialog;
import com.quavatro.cyvozo.business.audio.link.linklist.linkuser.AudioLinkUsersView;
import com.quavatro.cyvozo.business.audio.playlist.ui.AudioRoomPlaylistDialog;
import com.quavatro.cyvozo.business.audio.share.AudioRoomShareDialog;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.chatter.RoomChatterView;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.meelivevideo.VideoManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The host's page of an audio room. AudioCreateRoomActivity adds it when the host starts the live
 * from the create dialog, with the live in its arguments ("LIVE_MODEL", "share_params",
 * "POSITION_SWITCH"). It enters the room, keeps the activity's encoder sending, runs the host's
 * mic link, and on the host's word ends the live and shows its summary.
 */
public class AudioCreateRoomFragment extends AudioRoomBaseFragment implements AudioHostMoreView.MoreItemClickListener {

    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        Factory factory = new Factory("AudioCreateRoomFragment.java", AudioCreateRoomFragment.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.audio.host.ui.AudioCreateRoomFragment", "android.view.View", "v", "", "void"), 0);
    }

    private VideoManager videoManager;
    private boolean positionSwitch = false;
    private boolean backgrounded = false;
    private boolean liveEnded = false;
    private long startLiveTime;

    private AudioCreatorRoomOperView creatorOperView;
    private AudioLinkUsersView linkSeatsView;
    private CastPicCardScrollView castPicView;
    private FrameLayout finishContainer;
    private Dialog panelDialog;

    public static AudioCreateRoomFragment newInstance(VideoManager videoManager, Bundle bundle) {
        AudioCreateRoomFragment fragment = new AudioCreateRoomFragment();
        fragment.videoManager = videoManager;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            LiveParcelableParam param = arguments.getParcelable("LIVE_MODEL");
            if (param != null) {
                liveModel = param.toLiveModel();
            }
            positionSwitch = arguments.getBoolean("POSITION_SWITCH", false);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_fragment_create_room;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // the room's events (the share menu's among them) reach this page, as they reach the listener's
        onRoomPrepare();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void enterRoom(com.quavatro.cyvozo.common.plugin.model.LiveModel live, String from, int fromUid) {
        super.enterRoom(live, from, fromUid);
        startLiveTime = System.currentTimeMillis();
        if (live != null) {
            // the host's role in his room (ClubPermissions), which the share panel's notify entry reads
            new AudioClubPresenter().loadPermission(UserManager.getInstance().getUid(), live);
            castPicView.setLiveModel(live);
            castPicView.registerEventBus();
        }
        if (live != null && getActivity() != null && creatorOperView != null) {
            AudioHostLink.getInstance().setupLinkDot(live, getActivity(), (Button) rootView.findViewById(R.id.img_link_mic_dot),
                    rootView.findViewById(R.id.link_dot_bg), (Button) rootView.findViewById(R.id.link_dot_copy), linkSeatsView);
        }
    }

    /**
     * The room's info from the back end replaces the model; a name it does not carry yet keeps the
     * one the host just gave his room.
     */
    @Override
    protected void updateLiveModel(com.quavatro.cyvozo.common.plugin.model.LiveModel model) {
        if (model != null && liveModel != null && android.text.TextUtils.isEmpty(model.name)) {
            model.name = liveModel.name;
        }
        super.updateLiveModel(model);
    }

    /** His seats' card shows the room's name too. */
    @Override
    protected void updateRoomName(String name) {
        super.updateRoomName(name);
        if (linkSeatsView != null && liveModel != null) {
            linkSeatsView.setLiveModel(liveModel);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (rootView == null) {
            return;
        }
        creatorOperView = (AudioCreatorRoomOperView) rootView.findViewById(R.id.oper_container);
        operView = creatorOperView;
        // the seats share a page with the cast picture, whose change button the host casts with
        castPicView = (CastPicCardScrollView) rootView.findViewById(R.id.cast_pic_card);
        linkSeatsView = castPicView.getLinkUsersView();
        // the room's public messages, as the listener's page shows them
        chatterView = (RoomChatterView) rootView.findViewById(R.id.room_chatter_view);
        finishContainer = (FrameLayout) rootView.findViewById(R.id.live_finish_container);
        bottomPanelView = (AudioRoomWithBottomView) rootView.findViewById(R.id.audio_room_bottom_panel);
        // a tap beside the panel closes it; its close animation ends in onViewAction
        bottomPanelView.setOnClickListener(v -> bottomPanelView.showCurrentView());
        bottomPanelView.setCallBack(() -> bottomPanelView.setVisibility(View.GONE));
        if (creatorOperView != null) {
            creatorOperView.setData(liveModel);
            creatorOperView.setOnOperBtnClickListener(new OperClickListener(this));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        backgrounded = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        backgrounded = true;
    }

    /**
     * True while the page is not shown; the activity then keeps the create dialog away.
     */
    public boolean isBackgroundedState() {
        return backgrounded;
    }

    /**
     * The encoder asked to send again: it starts again on the live's address unless the live ended.
     */
    public void onReplay() {
        Activity host = getActivity();
        if (!liveEnded && host instanceof AudioCreateRoomActivity) {
            ((AudioCreateRoomActivity) host).startSending();
        }
    }

    /**
     * Back closes an open panel first, then asks the host whether to end the live; an ended live
     * closes the screen.
     */
    public void onBackPressed() {
        Activity host = getActivity();
        if (host == null) {
            return;
        }
        if (panelDialog != null && panelDialog.isShowing()) {
            panelDialog.dismiss();
            return;
        }
        if (liveEnded) {
            host.finish();
            return;
        }
        TipDialogs.createTwoButtonDialog(host, getString(R.string.global_tip), getString(R.string.audio_end_live_confirm),
                getString(R.string.audio_end_live_cancel), getString(R.string.audio_end_live_ok),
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
     * Ends the live: stops the stream and the mic link, leaves the room and shows the summary.
     */
    public void endLive() {
        if (liveEnded) {
            return;
        }
        liveEnded = true;
        if (videoManager != null && videoManager.isSending()) {
            videoManager.stopSend();
        }
        AudioHostLink.getInstance().release();
        ClubPermissions.clearPermission();
        releaseRoom();
        showFinishView();
    }

    private void showFinishView() {
        if (finishContainer == null || getActivity() == null || liveModel == null) {
            return;
        }
        AudioLiveFinishHostView finishView = new AudioLiveFinishHostView(getActivity(), !liveModel.isPublic());
        finishView.checkLiveDuration(startLiveTime);
        finishView.showFinish(liveModel.id, this, startLiveTime);
        finishContainer.removeAllViews();
        finishContainer.addView(finishView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        finishContainer.setVisibility(View.VISIBLE);
        if (creatorOperView != null) {
            creatorOperView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        if (!liveEnded) {
            AudioHostLink.getInstance().release();
            ClubPermissions.clearPermission();
        }
        if (castPicView != null) {
            castPicView.unregisterEventBus();
        }
        super.onDestroy();
    }

    @Override
    public void refreshRoomUi() {
        showOperPanel();
    }

    /**
     * The chat's reply target changed: the chat input comes up.
     */
    @Override
    public void onRoomDataChanged() {
        showChatPanel();
    }

    /**
     * A tap on a public message opens its sender's card.
     */
    @Override
    public void onElementClick(PublicMessage msg, int elementType) {
        if (msg == null || msg.fromUser == null || getActivity() == null || liveModel == null) {
            return;
        }
        MyRoomUserInfoDialog dialog = new MyRoomUserInfoDialog(getActivity());
        dialog.bindUser(msg.fromUser, true, null, liveModel.live_type);
        DialogUtils.showDialogSafely(dialog);
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        RoomVisitorAspect.aspectOf().aroundOnClick(
                new AudioCreateRoomFragmentAroundClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * A tap on the room itself puts the operation bar back.
     */
    static final void handleClick(AudioCreateRoomFragment fragment, View v, JoinPoint joinPoint) {
        if (v.getId() == R.id.room_view) {
            fragment.refreshRoomUi();
        }
    }

    private void showPanel(View content) {
        if (getActivity() == null) {
            return;
        }
        if (panelDialog != null && panelDialog.isShowing()) {
            panelDialog.dismiss();
        }
        panelDialog = new CustomBottomSheetDialog(getActivity());
        panelDialog.setContentView(content);
        DialogUtils.showDialogSafely(panelDialog);
    }

    private void dismissPanel() {
        if (panelDialog != null && panelDialog.isShowing()) {
            panelDialog.dismiss();
        }
        panelDialog = null;
    }

    private void showMorePanel() {
        if (getActivity() == null) {
            return;
        }
        AudioHostMoreView moreView = new AudioHostMoreView(getActivity());
        moreView.setOnItemClickListener(this);
        showPanel(moreView);
        if (creatorOperView != null) {
            creatorOperView.dismissMoreDot();
        }
    }

    private void showLinkList() {
        if (getActivity() == null || liveModel == null) {
            return;
        }
        AudioLinkListViewDialog dialog = new AudioLinkListViewDialog(getActivity(), liveModel);
        // the list's rows are made with the context the host's page gives it
        dialog.setContext(getActivity());
        DialogUtils.showDialogSafely(dialog);
    }

    @Override
    public void onContainClicked(View view) {
        dismissPanel();
    }

    /**
     * Turns the host's microphone off or on; the more panel shows the new state when it opens
     * again.
     */
    @Override
    public void onMicrophoneClicked(View view) {
        int mute = AudioHostLink.getInstance().getMute() == 0 ? 1 : 0;
        AudioHostLink.getInstance().setMute(mute);
        if (videoManager != null) {
            videoManager.setAudioMute(mute == 1);
        }
        dismissPanel();
    }

    @Override
    public void onMusicClicked(View view) {
        dismissPanel();
        if (getActivity() != null) {
            DialogUtils.showDialogSafely(new AudioRoomPlaylistDialog(getActivity()));
        }
    }

    /**
     * The room's share panel, as the host's own room ("pub").
     */
    @Override
    public void onShareClicked(View view) {
        dismissPanel();
        if (getActivity() == null || liveModel == null) {
            return;
        }
        AudioRoomShareDialog shareDialog = new AudioRoomShareDialog(getActivity());
        shareDialog.setEnterKind("pub");
        shareDialog.setLiveModel(liveModel);
        shareDialog.show();
    }

    /**
     * The host's operation bar: more, the mic link list, the chat input and the music list.
     */
    static class OperClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart operClickStaticPart;

        static {
            Factory factory = new Factory("AudioCreateRoomFragment.java", OperClickListener.class);
            operClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                    "com.quavatro.cyvozo.business.audio.host.ui.AudioCreateRoomFragment$OperClickListener", "android.view.View", "v", "", "void"), 0);
        }

        final AudioCreateRoomFragment fragment;

        OperClickListener(AudioCreateRoomFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            JoinPoint joinPoint = Factory.makeJP(operClickStaticPart, this, this, v);
            RoomVisitorAspect.aspectOf().aroundOnClick(
                    new AudioCreateRoomFragmentClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        }

        static final void handleClick(OperClickListener listener, View v, JoinPoint joinPoint) {
            AudioCreateRoomFragment fragment = listener.fragment;
            int id = v.getId();
            if (id == R.id.img_more) {
                fragment.showMorePanel();
            } else if (id == R.id.link_mic_btn_container || id == R.id.img_link_mic_dot) {
                fragment.showLinkList();
            } else if (id == R.id.chat_btn_container || id == R.id.img_chat) {
                fragment.showChatPanel();
            } else if (id == R.id.img_audio_music) {
                fragment.onMusicClicked(v);
            }
        }
    }
}
