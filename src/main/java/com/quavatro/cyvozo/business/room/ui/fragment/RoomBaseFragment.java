/*
 * Runs the shared behaviour of a live-room screen. enterRoom resets the admin flags, binds the
 * live model, reports the entry over the room socket and starts the room message timer. After
 * that, EventBus events and MessageDispatcher codes drive a set of dialogs: timed tips, forced
 * exit, session expiry, kick countdown, red packet and level-up. Share, recording, notice and ads
 * work is delegated to four modules held in one ModuleGroup. Shared state includes two countdown
 * timers, a handler token for the delayed forced close, and two timestamps that throttle repeated
 * network requests. onAttach needs a host that implements RoomFragmentViewCallback, and
 * registerEvents must be balanced by unregisterEvents, which onDestroy reaches after it cancels
 * every pending timer.
 */
package com.quavatro.cyvozo.business.room.ui.fragment;

import org.aspectj.lang.JoinPoint;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.RoomConfig;
import com.quavatro.cyvozo.business.room.adsvideo.entity.CloseAndOpenEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.CloseAndOpenWrapper;
import com.quavatro.cyvozo.business.room.adsvideo.entity.LiveAdsListEntity;
import com.quavatro.cyvozo.business.room.adsvideo.ui.dialog.LiveAdsDialog;
import com.quavatro.cyvozo.business.room.message2.CountDownMessage;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.RoomUserLevelUpdate;
import com.quavatro.cyvozo.business.room.entity.live.LiveResultModel;
import com.quavatro.cyvozo.business.room.liveinfo.LiveInfoPoller;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomMsgTimerManager;
import com.quavatro.cyvozo.business.room.ui.listener.ResultCallback;
import com.quavatro.cyvozo.business.room.ui.dialog.CommonRedPacketDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.KickPersonDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.UserLevelRemindDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoManager;
import com.quavatro.cyvozo.business.room.ui.fragment.submodule.AdsModule;
import com.quavatro.cyvozo.business.room.ui.fragment.submodule.FragmentModule;
import com.quavatro.cyvozo.business.room.ui.fragment.submodule.ModuleGroup;
import com.quavatro.cyvozo.business.room.ui.fragment.submodule.NoticeModule;
import com.quavatro.cyvozo.business.room.ui.fragment.submodule.ShareModule;
import com.quavatro.cyvozo.business.room.ui.fragment.submodule.VideoRecordModule;
import com.quavatro.cyvozo.business.room.ui.view.RoomAccountView;
import com.quavatro.cyvozo.business.room.ui.view.RoomChatView;
import com.quavatro.cyvozo.business.room.ui.view.RoomUsersView;
import com.quavatro.cyvozo.business.user.account.ui.view.UserRefreshEvent;
import com.quavatro.cyvozo.common.helper.VersionUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.ManagerProvider;
import com.quavatro.cyvozo.mechanism.config.AppConfig2;
import com.quavatro.cyvozo.mechanism.event.CheckButtonEvent;
import com.quavatro.cyvozo.mechanism.event.EventMessage;
import com.quavatro.cyvozo.mechanism.event.LiveNameEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.event.NoticeEvent;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.log.LiveTrackReporter;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.cyvozo.gift.floating.packet.model.RedPacketRequest;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Random;

import org.json.JSONObject;

/**
 * Abstract base for room fragments. Subclasses supply refreshRoomLayout, onRoomEnter, onRoomStop
 * and onRoomPause, and may override hooks such as isForceOutBlocked, onNoNetwork, canReportLeave
 * and onLayoutReady to change the default flow.
 */
public abstract class RoomBaseFragment extends LiveBaseRoomFragment implements PublicMessageManager.MessageRefreshListener, KickPersonDialog.OnKickListener {
    /**
     * Built by initSlideAnimations on the first layout pass that finds no keyboard; they stay null
     * until then.
     */
    protected Animation showAnimation = null;
    protected Animation hideAnimation = null;
    protected Animation slideAnimation = null;
    /**
     * Set true by showChatView and false by hideChatView.
     */
    public boolean chatVisible = false;
    /**
     * Returned as-is by isCommentEnabled.
     */
    public boolean isLandscape = false;
    /**
     * Wall-clock millis stamped in enterRoom; reportRoomLeave turns it into whole seconds watched,
     * and reports 0 while it is still 0.
     */
    public long enterTime;
    /**
     * At most one of each runs at a time: a new one cancels the old, dismiss listeners null them,
     * and onDestroy cancels both.
     */
    private CountDownTimer kickTimer, tipTimer;
    /**
     * Tag passed to postAtTime for the 5-second forced close, so onDestroy can remove exactly
     * those posted callbacks with removeCallbacksAndMessages.
     */
    private final Object forceOutToken = new Object();
    /**
     * Taken from the host context in onAttach and cleared in onDetach; handleRecordState checks it
     * for null before calling it.
     */
    public LiveRecordFragment.RoomFragmentViewCallback recordListener;
    /**
     * Created lazily on the first network change that needs room info, then reused.
     */
    private LiveInfoPoller roomInfoLoader = null;
    /**
     * Holds the four sub-modules that getBehavior looks up by class. The recording module's state
     * callback feeds handleRecordState, and the group gets notifyShow in onCreate,
     * notifyViewCreated in onViewCreated and notifyHide in onDestroy.
     */
    private final ModuleGroup behaviorManager = new ModuleGroup(
            Arrays.asList(
                    new ShareModule(this),
                    new VideoRecordModule(this, state -> {
                        handleRecordState(state);
                    }),
                    new NoticeModule(this),
                    new AdsModule(this)
            )
    );
    /**
     * Overlay shown together with the chat input; tapping it hides the keyboard.
     */
    private View maskView;
    /**
     * Passes only the live part of a polled room-info result to applyLiveModel.
     */
    private ResultCallback<LiveResultModel> roomInfoCallback = resultModel -> applyLiveModel(resultModel.live);
    /**
     * Detects the soft keyboard from layout changes: a gap of more than 200 px between the root
     * height and the bottom of the visible frame counts as the keyboard being open.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Remembers the previous pass so the close handling runs once per keyboard close, not on
        // every layout.
        private boolean keyboardVisible = false;

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            roomView.getWindowVisibleDisplayFrame(r);
            // Example: root height 1920 and visible bottom 1100 leave a gap of 820 > 200, so the
            // keyboard is open; with bottom 1920 the gap is 0 and the else branch runs.
            if (roomView.getRootView().getHeight() - r.bottom > 200) {
                this.keyboardVisible = true;
            } else {
                // The slide animations are built here because they depend on usersView's measured
                // height, which only exists after layout.
                if (slideAnimation == null) {
                    initSlideAnimations();
                }
                // Only on the change from open to closed: closing the keyboard also closes the
                // chat panel and drops an empty chat target.
                if (keyboardVisible) {
                    hideChatView();
                    chatView.clearChatTargetIfEmpty();
                    this.keyboardVisible = false;
                }
            }
        }
    };


    /**
     * Returns whichever module in behaviorManager matches the class; all the delegating methods
     * further down go through this.
     */
    public <T extends FragmentModule> T getBehavior(Class<? extends T> clazz) {
        return behaviorManager.getModule(clazz);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a CyvoZoBaseActivity, otherwise this cast throws ClassCastException.
        this.hostActivity = (CyvoZoBaseActivity) getActivity();
        // The room screen is locked to portrait as soon as the fragment is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        behaviorManager.notifyShow();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Modules receive the view after the superclass has finished its own view setup.
        behaviorManager.notifyViewCreated(view);
    }

    /**
     * 点击事件处理器
     *
     * @param v 被点击的View
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {

        // Only the mask view is handled. Hiding the keyboard here lets layoutListener see the
        // keyboard close and hide the chat panel.
        switch (v.getId()) {
            case R.id.mask_view:
                hideKeyboard(this.hostActivity, roomView.getWindowToken());
                break;
            default:
                break;
        }
    }


    /**
     * 进入直播间
     *
     * @param live_from    来源
     * @param liveModel    liveModel
     */
    @Override
    protected void enterRoom(LiveModel liveModel, String live_from) {
        // Superclass entry runs first; everything after it relies on the state it sets up.
        super.enterRoom(liveModel, live_from);
        enterTime = System.currentTimeMillis();
        // Both admin rights start as false on every entry.
        ManagerProvider.getAdminManager().setAdmin(false);
        ManagerProvider.getAdminManager().setCanKickPerson(false);
        // The model is bound before this.liveModel is read on the next line.
        bindRoomModel(liveModel);
        // TextUtils.equals tolerates a null live_type, which simply counts as not public.
        boolean isPublicLive = TextUtils.equals(this.liveModel.live_type, "public");
        reportRoomEnter(live_from, isPublicLive);
        // From here the fragment receives public-message refreshes and periodic timer callbacks
        // (onMessageRefresh, onTimerPeriod).
        PublicMessageManager.getInstance().setRefreshListener(this);
        RoomMsgTimerManager.getInstance().startTimer();
        RoomMsgTimerManager.getInstance().setListener(this);
        RoomManager.ins().roomActivity = hostActivity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Walks only the direct children of the container: the child with id finish_container becomes
     * VISIBLE and every other child GONE. If no child has that id, every child is hidden.
     */
    protected void showOnlyFinishContainer(ViewGroup container) {
        final int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = container.getChildAt(i);
            if (view.getId() == R.id.finish_container) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    protected void reportRoomEnter(String from, boolean isPublicLive) {
        // Sends room id, current city, slot, entry source and the public flag. Without a live
        // model, getRoomId gives "" and getRoomSlot gives 0.
        RoomSocketSender.enterRoom(getRoomId(), GeoLocation.getInstance().city, getRoomSlot(), from, isPublicLive);
    }

    /**
     * 初始化各种布局view
     */
    @Override
    protected void initViews() {
        // Expects the layout to contain chat_container, gold_count_container and mask_view, which
        // are used without null checks; users_container is optional.
        super.initViews();
        this.chatView = (RoomChatView) rootView.findViewById(R.id.chat_container);
        this.chatView.setRoomDialog(this);
        this.chatView.setRoomId(liveModel.id);

        this.usersView = (RoomUsersView) rootView.findViewById(R.id.users_container);
        if (usersView != null) {
            this.usersView.setRoomUsersModel(this.usersState);
            if (liveModel != null) {
                this.usersView.setData(liveModel.id);
            }
            this.usersView.setPrivateChatListener(chatView);
        }

        // Publishes the chat view and room id on the RoomManager singleton so other room code can
        // reach them.
        RoomManager.ins().privateChatListener = chatView;
        if (liveModel != null) {
            RoomManager.ins().roomId = liveModel.id;
        }

        accountView = (RoomAccountView) rootView.findViewById(R.id.gold_count_container);
        accountView.from = "live";

        // The keyboard-detection listener is attached to roomView's tree.
        roomView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        maskView = rootView.findViewById(R.id.mask_view);
        maskView.setOnClickListener(this);
    }

    /**
     * Maps recording-module states to lifecycle calls. 0 shows the page and calls onRoomEnter; 1
     * destroys the page, then calls onLayoutReady and onRoomStop; 3 hides the page and calls
     * onRoomStop. States 0, 1 and 3 do nothing without a recordListener. 4 calls onRoomPause,
     * onLayoutReady and onRoomStop unconditionally, and any other state is ignored.
     */
    private void handleRecordState(int state) {
        switch (state) {
            case 0:
                if (this.recordListener != null) {
                    recordListener.onPageShow();
                    onRoomEnter();
                }
                break;
            case 1:
                if (this.recordListener != null) {
                    recordListener.onPageDestroy();
                    onLayoutReady();
                    onRoomStop();
                }
                break;
            case 3:
                if (this.recordListener != null) {
                    recordListener.onPageHide();
                    onRoomStop();
                }
                break;
            case 4:
                onRoomPause();
                onLayoutReady();
                onRoomStop();
                break;
            default:
                break;
        }
    }


    protected void showChatView() {
        // User-info popups are turned off while the chat panel is open and turned back on in
        // hideChatView.
        usersView.setCanShowUserInfo(false);
        chatView.setVisibility(View.VISIBLE);
        hideUsersPanel();
        this.chatVisible = true;
        if (maskView != null) {
            maskView.setVisibility(View.VISIBLE);
        }
    }

    protected void showUsersPanel() {
        // Rooms with the new multi layout skip the slide and leave the account and guard views as
        // they are.
        if (!liveModel.isMultiWithNewUi()) {
            usersView.startAnimation(showAnimation);
            accountView.show();
            guardView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideUsersPanel() {
        if (!liveModel.isMultiWithNewUi()) {
            usersView.startAnimation(hideAnimation);
            accountView.hide();
            guardView.setVisibility(View.GONE);
        }
    }

    protected void hideChatView() {
        usersView.setCanShowUserInfo(true);
        chatView.setVisibility(View.GONE);
        // The barrage hint is refreshed each time the chat panel closes.
        chatView.refreshBarrageHint();
        showUsersPanel();
        this.chatVisible = false;
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds vertical slides of the users panel over its own height, plus the status bar height
     * when immersive. Example: height 120 and status bar 60 give a slide between -180 and 0 over
     * 300 ms.
     */
    protected void initSlideAnimations() {
        final int duration = 300;
        int usersViewHeight = usersView.getHeight();
        if (RoomConfig.isImmersive()) {
            usersViewHeight += StatusBarUtils.getStatusBarHeight(ResourceUtils.getAppContext());
        }
        showAnimation = new TranslateAnimation(0, 0, -usersViewHeight, 0);
        showAnimation.setDuration(duration);
        // setFillAfter keeps the panel at the end position once the animation finishes.
        showAnimation.setFillAfter(true);

        hideAnimation = new TranslateAnimation(0, 0, 0, -usersViewHeight);
        hideAnimation.setDuration(duration);
        hideAnimation.setFillAfter(true);
    }

    protected void registerEvents() {

        // greenrobot EventBus rejects a second register of the same subscriber, so the check makes
        // repeated calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Each dispatcher code is paired with one listener; unregisterEvents must remove the same
        // code-listener pairs.
        MessageDispatcher.getInstance().register(3016, refreshListener);
        MessageDispatcher.getInstance().register(3015, sessionListener);
        MessageDispatcher.getInstance().register(3026, exitListener);
        MessageDispatcher.getInstance().register(50000, messagePresenter);
        MessageDispatcher.getInstance().register(50001, roomPresenter);
        MessageDispatcher.getInstance().register(50002, livePresenter);
        MessageDispatcher.getInstance().register(50003, statePresenter);
        MessageDispatcher.getInstance().register(2050, networkListener);
        MessageDispatcher.getInstance().register(3014, messageListener);

    }


    protected void unregisterEvents() {

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        MessageDispatcher.getInstance().unregister(3016, refreshListener);
        if (usersView != null) {
            // The users view also drops its own registrations here, which registerEvents does not
            // mirror.
            usersView.unregisterEvents();
        }
        MessageDispatcher.getInstance().unregister(3015, sessionListener);
        MessageDispatcher.getInstance().unregister(3026, exitListener);
        MessageDispatcher.getInstance().unregister(50000, messagePresenter);
        MessageDispatcher.getInstance().unregister(50001, roomPresenter);
        MessageDispatcher.getInstance().unregister(50002, livePresenter);
        MessageDispatcher.getInstance().unregister(50003, statePresenter);
        MessageDispatcher.getInstance().unregister(2050, networkListener);
        MessageDispatcher.getInstance().unregister(3014, messageListener);
    }

    /**
     * Receives events of any type from the default bus on the main thread. Each instanceof block
     * handles one event type, and a null event is ignored.
     */
    public void onEventMainThread(Object object) {
        if (object == null) {
            return;
        }

        if (object instanceof PublicMessage) {

            final PublicMessage publicMessage = (PublicMessage) object;
            if (!(TextUtils.isEmpty(publicMessage.content))) {
                // Only public messages of type 10 with non-empty content open a tip dialog; time
                // is a countdown length in seconds.
                if (10 == publicMessage.type) {
                    final int alertTime = publicMessage.time;
                    // Confirming closes the tip, clears the dialog-showing flag and stops the
                    // countdown so it cannot dismiss a closed dialog.
                    InkeDialogOneButton dialogOneButton = TipDialogs.showTipReturningDialog(getActivity(), publicMessage.content, d -> {
                        d.cancel();
                        if (RoomManager.ins().isInRoom) {
                            RoomUserInfoManager.getInstance().setDialogShowing(false);
                        }
                        if (tipTimer != null) {
                            tipTimer.cancel();
                            tipTimer = null;
                        }
                    });
                    // Tells RoomUserInfoManager that a dialog is up; both close paths set the flag
                    // back to false.
                    if (RoomManager.ins().isInRoom) {
                        RoomUserInfoManager.getInstance().setDialogShowing(true);
                    }
                    dialogOneButton.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (RoomManager.ins().isInRoom) {
                                RoomUserInfoManager.getInstance().setDialogShowing(false);
                            }
                            if (tipTimer != null) {
                                tipTimer.cancel();
                                tipTimer = null;
                            }
                        }
                    });

                    // An earlier countdown is cancelled and then finished by hand so its dialog is
                    // dismissed before the new timer takes over; TipCountDownTimer ignores any
                    // finish after its first.
                    if (tipTimer != null) {
                        tipTimer.cancel();
                        tipTimer.onFinish();
                        tipTimer = null;
                    }
                    // Example: time 5 gives a 5000 ms countdown ticking every 1000 ms. A time of 0
                    // or less starts no countdown, and the dialog stays until confirmed.
                    if (alertTime > 0) {
                        tipTimer = new TipCountDownTimer(alertTime * 1000, 1000, dialogOneButton);
                        tipTimer.start();
                    }
                }
            }
        }

        if (object instanceof EventMessage) {
            final EventMessage eventMessage = (EventMessage) object;
            if ("SECRET_FORCE_OUT".equals(eventMessage.eventType)) {
                showSecretForceOut(eventMessage.msg);
            } else if ("SESSION_EXPIRE".equals(eventMessage.eventType)) {
                showSessionExpired(eventMessage.msg);
            }
        }

        // Share-related check events go straight to the share module.
        if (object instanceof CheckButtonEvent) {
            getBehavior(ShareModule.class).onAddUserEvent((CheckButtonEvent) object);
        }
        if (object instanceof CountDownMessage) {
            final CountDownMessage countDownMessage = (CountDownMessage) object;
            // Each CountDownMessage opens a new kick dialog, with this fragment as its kick
            // listener.
            KickPersonDialog kickPersonDialog = new KickPersonDialog(this.hostActivity, false);
            kickPersonDialog.startCountdown(countDownMessage.countDownTime, countDownMessage.text);
            kickPersonDialog.setListener(this);
            kickPersonDialog.show();
        }
        if (object instanceof RoomUserLevelUpdate) {
            final UserLevelRemindDialog userLevelRemindDialog = new UserLevelRemindDialog(hostActivity);
            userLevelRemindDialog.showLevelUp((RoomUserLevelUpdate) object);
        }
    }


    public void onEventMainThread(NoticeEvent noticeEvent) {
        getBehavior(NoticeModule.class).onRoomEvent(noticeEvent);
    }

    /**
     * The event renames the room through showMessage.
     */
    public void onEventMainThread(LiveNameEvent liveNameEvent) {
        if (liveNameEvent != null) {
            showMessage(liveNameEvent.liveName);
        }
    }

    public void onEventMainThread(CloseAndOpenWrapper closeAndOpenWrapper) {
        // Ignored when the current user is the room creator.
        if (closeAndOpenWrapper != null && !isInteractive()) {
            CloseAndOpenEntity closeAndOpenEntity = closeAndOpenWrapper.entity;
            if (closeAndOpenEntity != null) {
                int status = closeAndOpenEntity.getStatus();
                // Status 1 copies the task detail into a TasksBean, hides any shown task and opens
                // the ads dialog; every other status just hides the task.
                if (status == 1) { //显示交互任务
                    //数据转换
                    LiveAdsListEntity.TasksBean tasksBean = new LiveAdsListEntity.TasksBean();
                    CloseAndOpenEntity.TaskDetail dataBean = closeAndOpenEntity.getData();
                    tasksBean.setTask_id(dataBean.getTaskId());
                    tasksBean.setVideo_time(dataBean.getVideoTime());
                    tasksBean.setSkip_url(dataBean.getSkipUrl());
                    tasksBean.setTask_title(dataBean.getTaskTitle());
                    tasksBean.setVideo_url(dataBean.getVideoUrl());
                    hideTask();
                    LiveAdsDialog adsDialog = new LiveAdsDialog(getActivity(), R.style.center_dialog);
                    adsDialog.showForTag("TAG_COUNT_DWON", tasksBean);
                } else if (status == 0) {  //关闭互动任务
                    hideTask();
                } else {
                    //隐藏互动任务
                    hideTask();
                }
            }
        }
    }

    /**
     * Created on the first red-packet request and reused afterwards.
     */
    private CommonRedPacketDialog redPacketDialog;
    /**
     * Posted on mainHandler after a random delay; shows the dialog only if it has been created.
     */
    Runnable showRedPacketTask = new Runnable() {
        @Override
        public void run() {
            if (redPacketDialog != null) {
                redPacketDialog.show();
            }
        }
    };

    /**
     * Drops requests that are past their deadline and requests that arrive while the dialog is
     * already showing. An agree of 0 shows the dialog at once; otherwise it shows after a random
     * delay in [0, agree) ms. Example: agree 3000 gives a delay from 0 to 2999 ms. A negative
     * agree makes nextInt throw.
     */
    public void onEventMainThread(RedPacketRequest redPacketRequest) {
        if (redPacketRequest != null) {
            boolean passed = isPastDeadline(redPacketRequest.extra);
            if (!passed) {
                if (redPacketDialog == null) {
                    redPacketDialog = new CommonRedPacketDialog(hostActivity);
                }
                if (!redPacketDialog.isShowing()) {
                    redPacketDialog.loadWebParam(new WebKitParam(redPacketRequest.tid));
                    if (redPacketRequest.agree == 0) {
                        redPacketDialog.show();
                    } else {
                        Random rand = new Random();
                        int random = rand.nextInt(redPacketRequest.agree);
                        mainHandler.postDelayed(showRedPacketTask, random);
                    }
                }
            }
        }
    }

    /**
     * Treats the deadline as a version string and returns true once the app's version code reaches
     * the parsed code. Example: parsed 500 and app 520 give true. An empty string or a parse
     * failure gives false.
     */
    private boolean isPastDeadline(String deadline) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(deadline)) {
                int deadlineCode = VersionUtils.parseVersionCode(deadline);
                int appVersionCode = VersionUtils.getAppVersionCode();
                if (appVersionCode >= deadlineCode) {    //若超过期限
                    result = true;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    /**
     * @return 判断该用户是否和直播间用户 是一个人
     */
    @Override
    public boolean isInteractive() {
        UserModel me = UserManager.getInstance().getCurrentUser();
        // True only when both the creator and the logged-in user exist and their ids are equal.
        return creator != null && me != null && creator.id == me.id;
    }

    /**
     * 设置直播间名称
     *
     * @param message 直播间名称
     */

    @Override
    public void showMessage(final String message) {
        // Shows nothing: it stores the new name on the live model and publishes that model as
        // RoomManager's current live.
        if (liveModel != null && message != null) {
            liveModel.name = message;
            RoomManager.ins().currentLive = liveModel;
        }
    }

    /**
     * 显示秘密踢出信息
     *
     * @param content 踢出内容
     */
    private void showSecretForceOut(String content) {
        // Subclasses can block the dialog through isForceOutBlocked; in that case only the
        // onForceOutDismissed hook runs.
        if (isForceOutBlocked()) {
            onForceOutDismissed();
        } else {
            InkeDialogOneButton inkeDialogOneButton = InkeDialogOneButton.newInstance(getActivity());
            inkeDialogOneButton.setContent(content);
            // The dialog cannot be cancelled by back or by touching outside, so it closes only by
            // confirming or by the timed close below.
            inkeDialogOneButton.setCancelable(false);
            inkeDialogOneButton.setCanceledOnTouchOutside(false);
            inkeDialogOneButton.setOnConfirmListener(dialog -> {
                dialog.dismiss();
                onRoomClosed();
            });

            inkeDialogOneButton.show();
            if (RoomManager.ins().isInRoom) {
                RoomUserInfoManager.getInstance().setDialogShowing(true);
            }
            //5秒自动消失
            mainHandler.postAtTime(() -> {
                // Any failure while dismissing is swallowed so onRoomClosed still runs.
                try {
                    inkeDialogOneButton.dismiss();
                } catch (Exception e) {
                }

                onRoomClosed();
            }, forceOutToken, SystemClock.uptimeMillis() + 5000);
        }
    }

    /**
     * Hook; the default never blocks the forced-exit dialog.
     */
    protected boolean isForceOutBlocked() {
        return false;
    }

    /**
     * Hook that runs in place of the dialog when it is blocked; empty by default.
     */
    protected void onForceOutDismissed() {

    }

    /**
     * 显示会话过期信息
     *
     * @param content 内容
     */
    private void showSessionExpired(String content) {
        final InkeDialogOneButton inkeDialogOneButton = InkeDialogOneButton.newInstance(getActivity());
        inkeDialogOneButton.setContent(content);
        inkeDialogOneButton.setCancelable(false);
        inkeDialogOneButton.setCanceledOnTouchOutside(false);
        inkeDialogOneButton.setBtnText(ResourceUtils.getString(R.string.known));
        inkeDialogOneButton.setOnConfirmListener(dialog -> {
            // Order: close the room, log out, post UserRefreshEvent(true), then open login with
            // source SESSION_EXPIRE. An exception stops the remaining steps and is only printed.
            try {
                dialog.dismiss();
                onRoomClosed();
                UserManager.getInstance().logout();
                EventBus.getDefault().post(new UserRefreshEvent(true));
                ServiceCenter.get(LoginService.class).openLoginFrom(getActivity(), "SESSION_EXPIRE");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        });
        inkeDialogOneButton.show();
        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setDialogShowing(true);
        }
    }

    /**
     * Shows a kick notice with a 5-second countdown on its button. The room closes when the user
     * confirms, presses back or the countdown ends.
     */
    private void showKickCountdown(String content) {
        InkeDialogOneButton dialog = InkeDialogOneButton.newInstance(getActivity());
        dialog.setContent(content);
        dialog.hideTitle();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setRightBtnTextColor(getContext().getResources().getColor(R.color.inke_color_4));
        dialog.setOnKeyListener((dialog1, keyCode, keyEvent) -> {
            // Only the first back press (repeat count 0) closes the room; held-key repeats fall
            // through as unhandled.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getRepeatCount() == 0)) {
                dialog1.dismiss();
                onRoomClosed();
                return true;
            }
            return false;
        });
        dialog.setOnDismissListener(dialog1 -> {
            if (kickTimer != null) {
                kickTimer.cancel();
                kickTimer = null;
            }
        });
        // The initial label uses 5 seconds to match the 5000 ms timer created below.
        dialog.setBtnText(String.format(ResourceUtils.getString(R.string.kick_out_confirm), 5));
        dialog.setOnConfirmListener(dialog1 -> {
            dialog1.dismiss();
            onRoomClosed();
            if (kickTimer != null) {
                kickTimer.cancel();
                kickTimer = null;
            }
        });
        try {
            dialog.show();
            // A running kick countdown is cancelled before a new one replaces it. If show throws,
            // no new timer starts.
            if (kickTimer != null) {
                kickTimer.cancel();
            }
            kickTimer = new KickCountDownTimer(5000, 1000, dialog, this);
            kickTimer.start();
            if (RoomManager.ins().isInRoom) {
                RoomUserInfoManager.getInstance().setDialogShowing(true);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Without any network, only the onNoNetwork hook runs. Otherwise a toast warns when the mobile
     * network type equals the configured slow type, and room info is reloaded unless it was
     * already fetched.
     */
    protected void onNetworkChanged() {
        Network.NetworkMode networkMode = Network.getNetworkMode();
        if (networkMode == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            onNoNetwork();
        } else {
            if (Network.isMobileType(AppConfig2.slowNetworkType)) {
                ToastUtils.show(ResourceUtils.getString(R.string.room_live_net_2g));
            }
            // Throttles reloads to one per 3000 ms. Example: changes at t=10000 and t=11500 differ
            // by 1500 < 3000, so the second is skipped; -1 means no request yet.
            if (-1 == lastRoomRequestTime || System.currentTimeMillis() - lastRoomRequestTime > 3000) {
                lastRoomRequestTime = System.currentTimeMillis();
                if (!RoomManager.ins().roominfoGetted) {
                    if (roomInfoLoader == null) {
                        roomInfoLoader = new LiveInfoPoller(roomInfoCallback, mainHandler);
                    }
                    roomInfoLoader.loadLiveInfo(getRoomId());
                }
            }
        }
    }

    protected void onNoNetwork() {
        return;
    }

    /**
     * The JSON content is not read; every session event triggers onEnterRoomFast.
     */
    protected void onJsonEvent(JSONObject json) {
        onEnterRoomFast();
    }

    /**
     * Modules are hidden, then both countdowns and the force-out close are cancelled so none fires
     * on a destroyed fragment, then all listeners are unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        behaviorManager.notifyHide();
        if (kickTimer != null) {
            kickTimer.cancel();
            kickTimer = null;
        }
        if (tipTimer != null) {
            tipTimer.cancel();
            tipTimer = null;
        }
        // Removes the pending 5-second forced close so it cannot reach onRoomClosed after
        // destruction.
        mainHandler.removeCallbacksAndMessages(forceOutToken);
        // Despite its name, finishActivity only unregisters events.
        finishActivity();
    }

    private void finishActivity() {
        unregisterEvents();
    }

    /**
     * Both timestamps are wall-clock millis, with -1 meaning never.
     */
    private long lastRoomRequestTime = -1;
    private long lastSocketCheckTime = -1;
    /**
     * The dispatcher payload becomes the kick text through String.valueOf, so a null payload shows
     * as "null".
     */
    private final MessageListener messageListener = (what, arg1, arg2, dataobj) -> {
        String content = String.valueOf(dataobj);
        showKickCountdown(content);
    };

    private final MessageListener networkListener = (what, arg1, arg2, dataobj) -> {
        onNetworkChanged();
    };

    private final MessageListener exitListener = (what, arg1, arg2, dataobj) -> {
        onRoomClosed();
    };

    /**
     * Non-JSON payloads are ignored.
     */
    private final MessageListener sessionListener = (what, errCode, arg2, dataobj) -> {
        if (dataobj instanceof JSONObject) {
            onJsonEvent((JSONObject) dataobj);
        }
    };

    /**
     * Room-layout refresh codes go to the subclass's refreshRoomLayout.
     */
    private final MessageListener refreshListener = (what, arg1, arg2, dataobj) -> refreshRoomLayout();

    @Override
    protected void showQuitDialog() {
        super.showQuitDialog();
    }

    protected String getRoomId() {

        // Empty string, never null, when no live model is bound.
        return (liveModel != null) ? liveModel.id : "";
    }

    protected int getRoomSlot() {
        return (liveModel != null) ? liveModel.slot : 0;
    }

    /**
     * Copies the model's slot into roomFlags; a null model leaves it unchanged.
     */
    protected void applySlot(LiveModel liveModel) {
        if (liveModel != null) {
            roomFlags = liveModel.slot;
        }
    }



    @Override
    public boolean isCommentEnabled() {
        return isLandscape;
    }

    /**
     * Subclass hooks: refreshListener calls refreshRoomLayout, and handleRecordState calls the
     * other three.
     */
    abstract public void refreshRoomLayout();

    abstract public void onRoomEnter();

    abstract public void onRoomStop();

    abstract public void onRoomPause();

    public void reportRoomLeave() {
        // Reports only with an attached activity, permission from canReportLeave, and a model with
        // a creator; onRoomClosed also runs only in that case.
        if (getActivity() != null && canReportLeave() && liveModel != null && liveModel.creator != null) {
            if (enterTime > 0) {

                // Duration in whole seconds: enterTime 1000000 and now 1045500 report 45.
                LiveTrackReporter.sendLiveViewQuit(liveModel.id, liveModel.creator.id, (System.currentTimeMillis() - enterTime) / 1000, RoomManager.ins().from.getName(), liveModel.token);
            } else {
                LiveTrackReporter.sendLiveViewQuit(liveModel.id, liveModel.creator.id, 0, RoomManager.ins().from.getName(), liveModel.token);
            }
            onRoomClosed();
        }
    }

    protected boolean canReportLeave() {
        return true;
    }


    @Override
    public void onMessageRefresh(PublicMessage publicMsg) {
        if (publicMsg != null) {
            dispatchPublicMessage(publicMsg);
        }
    }

    @Override
    public void onTimerPeriod() {
        // Every timer period, while the socket is down but the user is in the room, the users list
        // is re-requested at most once per 10000 ms.
        super.onTimerPeriod();

        long currentTime = System.currentTimeMillis();
        if (!RoomManager.ins().isSioConnected && RoomManager.ins().isInRoom) {
            // True when never checked, or when 10000 ms or more have passed. Example: last check
            // 20000 and now 27000 give 7000 < 10000, so no request.
            boolean needRequest = !(lastSocketCheckTime != -1 && currentTime - lastSocketCheckTime < 10000);
            // A users view without a room id is skipped, and lastSocketCheckTime is not updated.
            if (needRequest && !TextUtils.isEmpty(usersView.getRoomId())) {
                lastSocketCheckTime = System.currentTimeMillis();
                usersView.refreshUsers();
            }
        }
    }

    public void refreshChat() {
        // Closing the chat only hides the share animation, through the share module.
        getBehavior(ShareModule.class).hideShareAnimated();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Static, holding explicit references, so it does not capture the fragment implicitly; the
     * dialog and fragment are passed in.
     */
    private static class KickCountDownTimer extends CountDownTimer {
        private InkeDialogOneButton dialog;
        private RoomBaseFragment fragment;

        KickCountDownTimer(long millisInFuture, long countDownInterval, InkeDialogOneButton dialog, RoomBaseFragment fragment) {
            super(millisInFuture, countDownInterval);
            this.dialog = dialog;
            this.fragment = fragment;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Shows whole seconds left: 3999 ms left displays 3.
            int left = (int) (millisUntilFinished / 1000);
            String confirmContent = String.format(ResourceUtils.getString(R.string.kick_out_confirm), left);
            dialog.setBtnText(confirmContent);
        }

        @Override
        public void onFinish() {
            // Closes the room first, then dismisses the dialog only if it is still showing.
            fragment.onRoomClosed();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Updates the tip button with the seconds left and dismisses the dialog when time runs out.
     */
    private static class TipCountDownTimer extends CountDownTimer {
        private InkeDialogOneButton dialog;

        TipCountDownTimer(long millisInFuture, long countDownInterval, InkeDialogOneButton dialog) {
            super(millisInFuture, countDownInterval);
            this.dialog = dialog;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            int left = (int) (millisUntilFinished / 1000);
            if (dialog != null) {
                dialog.setBtnText("确认 （" + left + "s ）");
            }
        }

        @Override
        public void onFinish() {
            if (dialog != null) {
                // The reference is cleared after dismissing, so a second onFinish does nothing.
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement RoomFragmentViewCallback, otherwise attaching throws
        // RuntimeException.
        if (context instanceof LiveRecordFragment.RoomFragmentViewCallback) {
            this.recordListener = (LiveRecordFragment.RoomFragmentViewCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnRecordStateChangeListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so recording-state callbacks after detach skip the host calls.
        this.recordListener = null;
    }

    /**
     * Hook called from handleRecordState; empty by default.
     */
    protected void onLayoutReady() {
    }

    @Override
    public void onPlayerReady() {
        // These four overrides map straight onto the recording module: pause, resume, isRecording
        // and stop.
        getBehavior(VideoRecordModule.class).pauseRecording();
    }

    @Override
    public void showBanner() {
        getBehavior(VideoRecordModule.class).resumeRecording();
    }

    @Override
    public boolean isRoomMuted() {
        return getBehavior(VideoRecordModule.class).isRecording();
    }

    @Override
    public void hideBanner() {
        getBehavior(VideoRecordModule.class).stopRecording();
    }

    @Override
    public void onRoomExit() {
        // Exiting the room goes through the same onRoomClosed path as every other close.
        this.onRoomClosed();
    }

    @Override
    public void showTask(LiveAdsListEntity.TasksBean tasksBean) {
        // Ads tasks are shown, hidden and tracked through the ads module.
        getBehavior(AdsModule.class).showTask(tasksBean);

    }

    public void hideTask() {
        getBehavior(AdsModule.class).hideTask();
    }

    @Override
    public void dismissDialog() {
        // Dismissal here only records the task exit with the ads module.
        getBehavior(AdsModule.class).trackTaskExit();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent i) {
        // The host activity must forward its results here for the ads module to receive them.
        getBehavior(AdsModule.class).onActivityResult(requestCode, resultCode, i);
    }

    /**
     * The click body as the visitor aspect's closure replays it.
     */
    static final void onMaskClick(RoomBaseFragment target, View v, JoinPoint joinPoint) {
        // Runs the same instance handler, so mask clicks still hide the keyboard.
        target.onClick(v);
    }
}
