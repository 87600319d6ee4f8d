/*
 * Base fragment for an audio room that wires a joined live into the room's singletons, dispatchers
 * and views, then reacts to room events until it is destroyed. enterRoom stores the live, requests
 * live info when no background picture is known, sends the enter message, and registers this
 * fragment as the public-message and timer listener. onRoomPrepare and onRoomRelease add and
 * remove EventBus registration and the numbered MessageDispatcher listeners in matching pairs, and
 * onDestroy runs the release. EventBus handlers open the bottom panels, send lock requests, show
 * notices, change the background and name, and show the dialogs that mute audio and leave the room
 * or log out. State shared across these paths includes liveModel, currentBgPic, lastRequestTime
 * and chatShowing.
 */
package com.quavatro.cyvozo.business.audio.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.alert.AlertMessageCenter;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogCountDownOneButton;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.audio.audience.ui.view.AudioRoomWithBottomView;
import com.quavatro.cyvozo.business.audio.base.ui.AudioRoomChatView;
import com.quavatro.cyvozo.business.audio.event.LiveModelEvent;
import com.quavatro.cyvozo.business.audio.event.LiveModelSelectEvent;
import com.quavatro.cyvozo.business.audio.event.LiveModelUpdateEvent;
import com.quavatro.cyvozo.business.audio.event.LockRoomRequestEvent;
import com.quavatro.cyvozo.business.audio.event.RoomControlEvent;
import com.quavatro.cyvozo.business.audio.lock.ui.InputRoomPasswordDialog;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.audio.club.DialogUtils;
import com.quavatro.cyvozo.business.room.connection.RoomMessageSender;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.live.LiveResultModel;
import com.quavatro.cyvozo.business.room.liveinfo.LiveInfoPoller;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageDispatcher;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomTimerManager;
import com.quavatro.cyvozo.business.room.roomdata.CountDownMessage;
import com.quavatro.cyvozo.business.room.roomdata.RoomBgInfoHolder;
import com.quavatro.cyvozo.business.room.roomdata.RoomNameInfo;
import com.quavatro.cyvozo.business.room.ui.listener.ModelGottenListener;
import com.quavatro.cyvozo.business.room.ui.dialog.KickPersonDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.UserInfoDialogState;
import com.quavatro.cyvozo.business.room.ui.view.RoomNoticeView;
import com.quavatro.cyvozo.business.user.account.ui.view.LogOutState;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.AdminManagerHolder;
import com.quavatro.cyvozo.mechanism.chatter.RoomChatterViewAdapter;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.event.LiveNameEvent;
import com.quavatro.cyvozo.mechanism.event.LiveNoticeEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.event.RoomBgChangeEvent;
import com.quavatro.cyvozo.mechanism.event.TipEvent;
import com.quavatro.cyvozo.mechanism.event.TypeEvent;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.log.LiveLogTracker;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import com.cyvozo.gift.message.LiveGiftMessage;
import com.cyvozo.gift.util.GiftMessage;
import com.quavatro.cyvozo.event.EmojiMsgEvent;
import com.quavatro.cyvozo.render.EmojiEntity;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 房间父类Fragment
 */
public abstract class AudioRoomBaseFragment extends AudioLiveRoomBaseFragment implements PublicMessageDispatcher.MessageRefreshListener
        , KickPersonDialog.KickListener, RoomChatterViewAdapter.MsgElementClickListener {

    /**
     * 滚动动画
     */
    protected ObjectAnimator enterAnimator = null;

    /**
     * Slides roomUsersView up out of sight. enterAnimator is its partner, and createAnimators
     * builds both together the first time a panel switch needs one.
     */
    protected ObjectAnimator exitAnimator = null;
    /**
     * 标记当前滚屏的状态
     */
    public boolean chatShowing = false;

    /**
     * While true, the LiveNoticeEvent handler drops every notice. isInteractionLocked exposes the
     * flag.
     */
    protected boolean interactionLocked = false;

    /**
     * Wall-clock milliseconds set in enterRoom. quitRoom turns it into the seconds watched, and a
     * value of 0 makes it report 0.
     */
    protected long startTime;

    /**
     * Built lazily by initRoom or checkNetworkAndLoad and then shared. Its results reach
     * liveResultCallback through handler.
     */
    private LiveInfoPoller roomInfoLoader = null;

    // 广播消息侧边栏
    protected RoomNoticeView roomNoticeView;
    /** The share menu's panels: publish to home, room settings, lock (the room's layout gives it). */
    protected AudioRoomWithBottomView bottomPanelView;

    /**
     * URL of the background picture last loaded. setRoomBackground accepts only non-empty
     * pictures, so the first real picture never matches the initial value.
     */
    private String currentBgPic = "";

    /**
     * The listener is added before the enter message is sent. The room type name is the live id
     * and the slot comes from getRoomSlot, and these fall back to "" and 0 when liveModel is null.
     */
    protected void reportEnter(String from, int fromuid) {
        com.quavatro.cyvozo.business.room.connection.RoomMessageDispatcher.getInstance().addListener(AUDIO_LINK_OBSERVER);
        RoomMessageSender.enterRoom(getRoomTypeName(), getRoomSlot(), from, fromuid);
    }

    @Override
    protected void enterRoom(LiveModel live, String from, int fromuid) {
        super.enterRoom(live, from, fromuid);
        startTime = System.currentTimeMillis();
        if (chatterView != null) {
            // the chat list takes the lines of this live
            chatterView.setLiveId(live.id);
        }

        // The admin manager is disabled and hidden for as long as the room is shown.
        AdminManagerHolder.getAdminManager().setEnabled(false);
        AdminManagerHolder.getAdminManager().setVisible(false);
        initRoom(live);
        reportEnter(from, fromuid);

        PublicMessageDispatcher.getInstance().setRefreshListener(this);
        RoomTimerManager.getInstance().startTimer();
        RoomTimerManager.getInstance().setTimerListener(this);
        RoomManager.ins().roomActivity = this.activity;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a CyvoZoBaseActivity, otherwise the cast throws
        // ClassCastException. The screen is then locked to portrait.
        activity = (CyvoZoBaseActivity) getActivity();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * updateLiveModel runs first. Live info is requested only when the live has no background or
     * an empty picture. For example, a null live.bg triggers a request and liveResultCallback
     * later feeds the answer back into updateLiveModel, while a bg with a picture sends no
     * request.
     */
    protected void initRoom(LiveModel live) {
        updateLiveModel(live);
        if (live.bg == null || TextUtils.isEmpty(live.bg.getBgPic())) {
            if (roomInfoLoader == null) {
                roomInfoLoader = new LiveInfoPoller(liveResultCallback, handler);
            }
            roomInfoLoader.loadLiveInfo(getRoomTypeName());
        }
    }

    @Override
    protected void onLiveLoaded(LiveModel live) {
        // null backgrounds and a repeat of the current picture are ignored inside
        // setRoomBackground.
        setRoomBackground(live.bg);
    }

    /**
     * Attaches the keyboard detector below, so roomView must already exist. onDestroy removes the
     * listener.
     */
    protected void registerLayoutListener() {
        roomView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void initViews() {
        super.initViews();

        if (liveModel != null) {
        }
        // setRoomId and setRoomBackground read liveModel without a null check, so liveModel must
        // be set before initViews runs.
        chatView = (AudioRoomChatView) this.rootView.findViewById(R.id.chat_container);
        chatView.setRoomDialog(this);
        chatView.setRoomId(liveModel.id);
        // RoomManager holds chatView as the private chat listener until onDestroy clears it.
        RoomManager.ins().privateChatListener = chatView;
        if (liveModel != null) {
            RoomManager.ins().roomId = liveModel.id;
        }
        getRoomTypeName();
        setRoomBackground(liveModel.bg);
    }

    /**
     * Switches from the operation bar to chat input. The top user bar slides out and ignores
     * user-info taps, the message list is anchored above chat_container, and chatShowing becomes
     * true.
     */
    protected void showChatPanel() {
        if (operView != null) {
            operView.setVisibility(View.GONE);
        }

        if (this.chatView != null) {
            chatView.setVisibility(View.VISIBLE);
        }

        if (roomUsersView != null) {
            roomUsersView.setCanShowUserInfo(false);
            // createAnimators reads roomUsersView's height at this moment, and both animators keep
            // that height afterwards.
            if (this.exitAnimator == null) {
                createAnimators();
            }
            //滚屏动画
            if (exitAnimator != null) {
                exitAnimator.start();
            }

        }

        if (chatterView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatterView.getLayoutParams();

            // addRule replaces the list's earlier ABOVE anchor, which showOperPanel had set to
            // oper_container.
            params.addRule(RelativeLayout.ABOVE, R.id.chat_container);
            chatterView.setLayoutParams(params);
            chatterView.requestLayout();
        }
        chatShowing = true;
    }

    /**
     * Reverses showChatPanel. The operation bar is shown, the user bar slides back in and accepts
     * user-info taps, and the list is anchored above oper_container. The layout listener calls
     * this when the keyboard closes.
     */
    protected void showOperPanel() {
        if (operView != null) {
            operView.setVisibility(View.VISIBLE);
        }
        if (this.chatView != null) {
            chatView.setVisibility(View.GONE);
        }

        if (roomUsersView != null) {

            if (this.enterAnimator == null) {
                createAnimators();
            }

            roomUsersView.setCanShowUserInfo(true);
            //滚屏动画
            if (enterAnimator != null) {
                enterAnimator.start();
            }

        }

        if (chatterView != null) {
            EventBus.getDefault().post(new TypeEvent(5));

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatterView.getLayoutParams();

            params.addRule(RelativeLayout.ABOVE, R.id.oper_container);
            chatterView.setLayoutParams(params);
        }
        chatShowing = false;
    }

    /**
     * 创建房间顶部的手风琴属性动画
     */
    protected void createAnimators() {
        // 顶部滚屏
        int dur = 200;
        // Both animators run for 200 ms on translationY. With a bar 120 px high, enter runs from
        // -120 to 0 and exit from 0 to -120. The bar is made visible as soon as enter starts and
        // is hidden only once exit ends, so it stays visible for the whole of both slides.
        PropertyValuesHolder phEnter = PropertyValuesHolder.ofFloat("translationY",
                -roomUsersView.getHeight(), 0);
        enterAnimator = ObjectAnimator.ofPropertyValuesHolder(roomUsersView, phEnter);
        enterAnimator.setDuration(dur);
        enterAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (roomUsersView != null) {
                    roomUsersView.setVisibility(View.VISIBLE);
                }
            }
        });

        PropertyValuesHolder phExit = PropertyValuesHolder.ofFloat("translationY", 0,
                -roomUsersView.getHeight());
        exitAnimator = ObjectAnimator.ofPropertyValuesHolder(roomUsersView, phExit);
        exitAnimator.setDuration(dur);
        exitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (roomUsersView != null) {
                    roomUsersView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 收键盘的
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

              /**
               * 键盘显示
               */
              private boolean keyboardShowing = false;

              // Detects the soft keyboard from the gap between the root view's height and the
              // bottom of the visible frame. With a root of 1920 px and a visible bottom of 1100
              // px, the gap is 820 px, which is over 200, so the keyboard is marked as shown. When
              // it closes the gap drops to 0, and because the flag is set the operation panel is
              // restored, an empty private-chat target is reset and the list gets 10 dip side
              // padding. Later layouts without a keyboard do nothing, because the flag is then
              // false.
              @Override
              public void onGlobalLayout() {

                  //获取当前window可视区大小
                  Rect r = new Rect();
                  roomView.getWindowVisibleDisplayFrame(r);
                  //比较Activity根视图与当前window可视大小
                  int heightDiff = roomView.getRootView().getHeight() - r.bottom;
                  //更改aciivity布局
                  if (heightDiff > 200) {
                      keyboardShowing = true;
                  } else if (keyboardShowing) {
                      showOperPanel();
                      chatView.resetPrivateUserIfEmpty();
                      chatterView.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.dimens_dip_10), 0, activity.getResources().getDimensionPixelSize(R.dimen.dimens_dip_10), 0);
                      keyboardShowing = false;
                  }
              }
          };

    @Override
    protected void onRoomPrepare() {
        super.onRoomPrepare();
        // The guard is needed because EventBus throws when an already registered subscriber
        // registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Each listener added here must be removed in onRoomRelease with the same code and the
        // same instance.
        MessageDispatcher.getInstance().addListener(3016, handler3016);
        MessageDispatcher.getInstance().addListener(3015, handler3015);
        MessageDispatcher.getInstance().addListener(3026, handler3026);
        MessageDispatcher.getInstance().addListener(50000, shareManager);
        MessageDispatcher.getInstance().addListener(50002, shareHelper);
        MessageDispatcher.getInstance().addListener(50003, shareController);

        MessageDispatcher.getInstance().addListener(2050, handler2050);

        MessageDispatcher.getInstance().addListener(3014, messageHandler3014);
    }

    @Override
    protected void onRoomRelease() {
        // Mirrors onRoomPrepare and also unregisters roomUsersView's events. onDestroy reaches
        // this method through releaseGiftDelegates.
        super.onRoomRelease();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);

        }
        MessageDispatcher.getInstance().removeListener(3016, handler3016);
        if (roomUsersView != null) {
            roomUsersView.unregisterEvents();
        }
        MessageDispatcher.getInstance().removeListener(3015, handler3015);
        MessageDispatcher.getInstance().removeListener(3026, handler3026);
        MessageDispatcher.getInstance().removeListener(50000, shareManager);
        MessageDispatcher.getInstance().removeListener(50002, shareHelper);
        MessageDispatcher.getInstance().removeListener(50003, shareController);

        MessageDispatcher.getInstance().removeListener(2050, handler2050);
        MessageDispatcher.getInstance().removeListener(3014, messageHandler3014);
    }

    /**
     * "Publish to home" of the share menu: its panel (ShareToHallView, a BottomView2) opens in the
     * bottom panel container.
     */
    public void onEventMainThread(LiveModelSelectEvent event) {
        showBottomPanel(1, event.model);
    }

    /** "Room settings" of the share menu: the room's edit panel. */
    public void onEventMainThread(LiveModelUpdateEvent event) {
        showBottomPanel(2, event.model);
    }

    /** "Lock room" of the share menu: the lock panel. */
    public void onEventMainThread(LiveModelEvent event) {
        showBottomPanel(4, event.model);
    }

    /** The lock panel's buttons: a password to lock with or change to, or none to unlock. */
    public void onEventMainThread(LockRoomRequestEvent event) {
        // The panel returns to its current view on every request, even when the request is then
        // ignored. UNLOCK sends an empty password at once. Any other known type asks for a
        // password and sends it only on confirm, reading liveModel's id at that moment.
        if (bottomPanelView != null) {
            bottomPanelView.showCurrentView();
        }
        if (liveModel == null || event.type == LockRoomRequestEvent.Type.UNKNOWN) {
            return;
        }
        if (event.type == LockRoomRequestEvent.Type.UNLOCK) {
            RoomMessageSender.sendSetRoomPassword(UserManager.getInstance().getUid(), liveModel.id, "");
            return;
        }
        final InputRoomPasswordDialog dialog = new InputRoomPasswordDialog(getActivity(), "room_lock");
        dialog.setListener(() -> {
            RoomMessageSender.sendSetRoomPassword(UserManager.getInstance().getUid(), liveModel.id, dialog.getPassword2());
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * The back end's answer to a lock, a change or an unlock ("c.setRoomPwd"), and the room's
     * board of it: a lock_type of "lock" or "clear" sets the room's lock; its content is a toast.
     */
    public void onEventMainThread(RoomControlEvent event) {
        if (!TextUtils.isEmpty(event.content)) {
            ToastUtil.show(event.content);
        }
        // The flag changes only on success. Lock sets it to true and clear sets it to false, and
        // other successful answers leave it unchanged.
        if (liveModel != null && event.isSuccess() && (event.isLock() || event.isClear())) {
            liveModel.isLock = event.isLock();
        }
    }

    /** Opens the bottom panel with the share menu's panel of this type (1 publish, 2 settings, 4 lock). */
    protected void showBottomPanel(int type, LiveModel model) {
        if (bottomPanelView != null) {
            bottomPanelView.setVisibility(View.VISIBLE);
            bottomPanelView.setViewType(type, model);
        }
    }

    /**
     * Only type 10 messages with content open a confirm dialog. While in a room, the user-info
     * dialog state is marked as showing and the confirm clears it again.
     */
    public void onEventMainThread(final PublicMessage msg) {
        if (msg != null && !TextUtils.isEmpty(msg.content)) {
            if (10 == msg.type) {
                TipDialogs.showTipWithConfirm(getActivity(), msg.content, new InkeDialogOneButton.OnConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.cancel();
                        if (RoomManager.ins().isInRoom) {
                            UserInfoDialogState.getInstance().setDialogShowing(false);
                        }
                    }
                });
                if (RoomManager.ins().isInRoom) {
                    UserInfoDialogState.getInstance().setDialogShowing(true);
                }
            }
        }
    }

    /**
     * token 使用事件.
     */
    public void onEventMainThread(TipEvent event) {
        // USER_LOGOUT shows a countdown logout and SESSION_EXPIRE shows the expiry dialog.
        // SECRET_FORCE_OUT, USER_BLACK_LIST and CANT_JOIN_ROOM all share the force-out dialog, and
        // any other type is ignored.
        if (event != null) {
            if ("USER_LOGOUT".equals(event.eventType)) {
                showCountDownDialog(event.message, event.countDownTime);
            } else if ("SECRET_FORCE_OUT".equals(event.eventType)) {
                showForceOutDialog(event.message);
            } else if ("SESSION_EXPIRE".equals(event.eventType)) {
                showSessionExpiredDialog(event.message);
            } else if ("USER_BLACK_LIST".equals(event.eventType)) {
                showForceOutDialog(event.message);
            } else if ("CANT_JOIN_ROOM".equals(event.eventType)) {
                showForceOutDialog(event.message);
            }
        }
    }

    public void onEventMainThread(CountDownMessage message) {
        if (message != null) {
            // A new KickPersonDialog is built for each message, with this fragment as its
            // KickListener.
            KickPersonDialog kickPersonDialog = new KickPersonDialog(activity, false);
            if (message != null) {
                kickPersonDialog.startCountdown(message.countDownTime, message.msg);
            }
            kickPersonDialog.setListener(this);
            DialogUtils.showDialogSafely(kickPersonDialog);
        }
    }

    /**
     * 直播间广告/通知
     */
    public void onEventMainThread(LiveNoticeEvent message) {
        // Notices are dropped when there is no notice view or while interaction is locked. Type 1
        // is added to the side view and renames the room when it has a title. Type 2 is shown only
        // while liveModel.pub_stat is nonzero, using the creator's id or 0 when there is no
        // creator. Other types are ignored.
        if (message != null) {
            if (roomNoticeView == null) {
                return;
            }
            if (interactionLocked) {
                return;
            }

            switch (message.type) {
                case 1:
                    if (roomNoticeView != null) {
                        roomNoticeView.addEvent(message);
                    }

                    //更新房间名称
                    if (!TextUtils.isEmpty(message.title)) {
                        updateRoomName(message.title);
                    }
                    break;
                case 2:
                    if (liveModel == null || liveModel.pub_stat == 0 || roomNoticeView == null) {
                        return;
                    }
                    roomNoticeView.addEventForUser(message,"audiolive", liveModel.creator == null ? 0 : liveModel.creator.id);
                    break;
            }
        }
    }

    /**
     * 换房间背景
     */
    public void onEventMainThread(RoomBgInfoHolder rbgih) {
        // Applies only to the current live. The background is stored on liveModel too, so later
        // reads of liveModel.bg see the new one.
        if (rbgih == null || rbgih.bgInfo == null || TextUtils.isEmpty(rbgih.liveId)) {
            return;
        }

        if (liveModel != null && rbgih.liveId.equals(liveModel.id)) {
            liveModel.bg = rbgih.bgInfo;
            setRoomBackground(rbgih.bgInfo);
        }
    }

    /**
     * 换房间名称
     */
    public void onEventMainThread(RoomNameInfo rni) {
        // Ignored when the name or the live id is empty, or when the id is not the current live's.
        if (rni == null || TextUtils.isEmpty(rni.name) || TextUtils.isEmpty(rni.liveId)) {
            return;
        }

        if (liveModel != null && rni.liveId.equals(liveModel.id)) {

            updateRoomName(rni.name);
        }
    }

    /**
     * 换房间名称
     */
    public void onEventMainThread(LiveNameEvent lne) {
        // This event carries no live id, so the name goes to the current room. A null name is
        // dropped by updateRoomName.
        if (lne != null) {

            updateRoomName(lne.liveName);
        }

    }

    /**
     * 换房间背景
     */
    public void onEventMainThread(RoomBgChangeEvent rbge) {
        // Changes only the view. Unlike RoomBgInfoHolder, it leaves liveModel.bg as it was.
        if (rbge != null) {
            setRoomBackground(rbge.bgInfo);
        }
    }

    /**
     * 房间背景
     *
     * @param bg
     */
    private void setRoomBackground(RoomBgInfo bg) {
        // If "a.jpg" is loaded and then "a.jpg" arrives again, the second is skipped. currentBgPic
        // is updated before the load starts, so a picture whose load fails is not tried again
        // until a different picture has come in between.
        if (bg != null && !TextUtils.isEmpty(bg.getBgPic())
                && !currentBgPic.equals(bg.getBgPic())) {
            currentBgPic = bg.getBgPic();
            ImageLoader.loadImage(roomBgView, bg.getBgPic(),
                    ImageRequest.CacheChoice.DEFAULT);
        }
    }
    /**
     * 更新房间名称
     *
     * @param name
     */
    protected void updateRoomName(final String name) {
        // Only a null name is rejected, so an empty name is stored. The name is written into
        // liveModel, pushed to both user views, and liveModel is published as
        // RoomManager.currentLive.
        if (liveModel == null || name == null) {
            return;
        }

        liveModel.name = name;
        if (linkUsersView != null) {
            linkUsersView.setLiveName(name);
        }
        if (roomUsersView != null) {
            roomUsersView.setRoomName(liveModel);
        }

        RoomManager.ins().currentLive = liveModel;

    }

    /**
     * 强制下线
     *
     * @param logoutMsg
     */
    private void showCountDownDialog(final String logoutMsg, long counDownTime) {
        // A countdown is set only when the time is above 0, otherwise the dialog keeps its
        // default. The key listener consumes every key and the dialog cannot be cancelled, so it
        // closes only through confirm or its own countdown. The dismiss listener leaves the room,
        // logs out, posts LogOutState and opens login.
        final InkeDialogCountDownOneButton countDownDialog = new InkeDialogCountDownOneButton(getActivity());
        if (counDownTime > 0) {
            countDownDialog.setCountDownTimes((int) counDownTime);
        }
        countDownDialog.setBtnText("我知道了");
        countDownDialog.setContent(logoutMsg);
        countDownDialog.setCancelable(false);
        countDownDialog.setCanceledOnTouchOutside(false);
        countDownDialog.setOnConfirmListener(new InkeDialogOneButton.OnConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
            }
        });

        countDownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogUtils.dismissDialogSafely(countDownDialog);
                leaveRoom();
                UserManager.getInstance().logout();
                EventBus.getDefault().post(new LogOutState(true));
                ServiceCenter.resolve(LoginService.class).loginWithAccount(getActivity(), "SESSION_EXPIRE");

            }
        });

        countDownDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        DialogUtils.showDialogSafely(countDownDialog);


        // Audio is muted right after the dialog is shown, without waiting for it to close.
        finishActivity();
    }

    /**
     * 强制离开房间的提示
     *
     * @param forceOutMsg
     */
    private void showForceOutDialog(final String forceOutMsg) {
        // Audio is muted before the dialog is shown. Confirm, or the first back press, dismisses
        // the dialog and leaves the room, while other keys pass through.
        finishActivity();

        final InkeDialogOneButton forceOutDialog = InkeDialogOneButton.newInstance(getActivity());
        forceOutDialog.setContent(forceOutMsg);
        forceOutDialog.setCancelable(false);
        forceOutDialog.setCanceledOnTouchOutside(false);
        forceOutDialog.setOnConfirmListener(new InkeDialogOneButton.OnConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                leaveRoom();
            }
        });

        forceOutDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK //监听返回键
                        && event.getRepeatCount() == 0) { //监听按键次数
                    dialog.dismiss();
                    leaveRoom();
                    return true;
                }
                return false;
            }
        });

        DialogUtils.showDialogSafely(forceOutDialog);
        if (RoomManager.ins().isInRoom) {
            UserInfoDialogState.getInstance().setDialogShowing(true);
        }

        // Five seconds after showing, the dialog is dismissed and the room is left, whatever the
        // user has done.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialogSafely(forceOutDialog);
                leaveRoom();
            }
        }, 5 * 1000);
    }

    /**
     * Only the back key is consumed. Confirm logs out, posts LogOutState, opens login only while
     * the activity is alive and not finishing, and then leaves the room. Unlike the other two
     * dialogs, this one does not mute audio.
     */
    private void showSessionExpiredDialog(final String msg) {
        final InkeDialogOneButton expiredDialog = InkeDialogOneButton.newInstance(getActivity());
        expiredDialog.setContent(msg);
        expiredDialog.setCancelable(false);
        expiredDialog.setCanceledOnTouchOutside(false);
        expiredDialog.setBtnText(AppContexts.getString(R.string.known));
        expiredDialog.setOnConfirmListener(new InkeDialogOneButton.OnConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                DialogUtils.dismissDialogSafely(dialog);

                UserManager.getInstance().logout();
                EventBus.getDefault().post(new LogOutState(true));
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ServiceCenter.resolve(LoginService.class).loginWithAccount(getActivity(), "SESSION_EXPIRE");
                }
                leaveRoom();
            }
        });

        expiredDialog.setOnKeyListener((dialog, keyCode, event) -> KeyEvent.KEYCODE_BACK == keyCode);

        DialogUtils.showDialogSafely(expiredDialog);
        if (RoomManager.ins().isInRoom) {
            UserInfoDialogState.getInstance().setDialogShowing(true);
        }
    }

    /**
     * The callback leaves the room. Audio is muted immediately, while the countdown dialog is
     * still showing.
     */
    protected void showTipDialog(String msg) {
        AlertMessageCenter.INSTANCE.showCountDownDialog(5, msg,  (dialog) -> {
            leaveRoom();
        });
        finishActivity();
    }

    /**
     * Mutes the club session and sets its volume to 0. Nothing here closes the activity.
     */
    private void finishActivity() {
        ClubManagerInstance clubInstance = ClubManagerInstance.getInstance();
        clubInstance.setMute(true);
        clubInstance.setSessionVolume(0.0F);
    }

    /**
     * With no network, the onNoNetwork hook runs and the throttle is untouched. Otherwise requests
     * are limited to one per 3000 ms: calls at 10000, 12000 and 13500 ms request at 10000, skip at
     * 12000 (gap 2000) and pass at 13500. A passing call updates lastRequestTime even when
     * roominfoGetted already blocks the load.
     */
    protected void checkNetworkAndLoad() {
        if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            onNoNetwork();
            return;
        } else {
            if (Network.isNetworkType(AppConfig.NETWORK_2G)) {
                ToastUtil.show(AppContexts.getString(R.string.room_live_net_2g));
            }
        }

        // 根据网络情况请求ROOMINFO
        if (-1 == lastRequestTime || (System.currentTimeMillis() - lastRequestTime) > 3000) {
            lastRequestTime = System.currentTimeMillis();
            if (!RoomManager.ins().roominfoGetted) {
                if (roomInfoLoader == null) {
                    roomInfoLoader = new LiveInfoPoller(liveResultCallback, handler);
                }
                roomInfoLoader.loadLiveInfo(getRoomTypeName());
            }
        }
    }

    /**
     * Hook for subclasses, which does nothing here.
     */
    protected void onNoNetwork() {
    }

    /**
     * -1 marks that no request has been made, so the first check always passes.
     */
    private long lastRequestTime = -1;

    /**
     * Feeds the loaded live into updateLiveModel. The result and its live are used without a null
     * check.
     */
    private ModelGottenListener<LiveResultModel> liveResultCallback = new ModelGottenListener<LiveResultModel>() {
        @Override
        public void onModelGotten(LiveResultModel live) {
            updateLiveModel(live.live);
        }
    };

    protected void onRoomMessage(JSONObject obj) {
        // Joining the room failed: the room info is asked for again (throttled to one in 3 s).
        checkNetworkAndLoad();
    }

    private long pendingTime = -1;

    /**
     * The message's arguments are ignored, and only the throttled reload runs.
     */
    private MessageListener handler2050 = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            checkNetworkAndLoad();
        }
    };

    /**
     * Any message with this code leaves the room.
     */
    private MessageListener handler3026 = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            leaveRoom();
        }
    };

    private MessageListener messageHandler3014 = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            // String.valueOf turns a null payload into the text "null" rather than failing.
            String tip = String.valueOf(dataobj);
            showTipDialog(tip);
        }
    };

    private MessageListener handler3015 = new MessageListener() {
        @Override
        public void handleMessage(int what, int errCode, int arg2, Object dataobj) {
            // Payloads that are not a JSONObject are ignored.
            if (dataobj instanceof JSONObject) {
                onRoomMessage((JSONObject) dataobj);
            }
        }
    };

    /**
     * Delegates to the subclass's refreshRoomUi.
     */
    private MessageListener handler3016 = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            refreshRoomUi();
        }
    };

    @Override
    public void onDestroy() {
        // Listeners are released before super.onDestroy. The gift wall is re-enabled if visible,
        // RoomManager's references to this room are cleared, and the keyboard detector is removed.
        releaseGiftDelegates();
        if (isGiftWallVisible()) {
            enableGiftWall();
        }
        RoomManager.ins().roomActivity = null;
        RoomManager.ins().privateChatListener = null;
        if (chatView != null) {
            chatView.setRoomDialog(null);
        }
        if (roomUsersView != null) {
            roomUsersView.setPrivateChatListener(null);
        }
        if (roomView != null) {
            roomView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        super.onDestroy();
    }

    private void releaseGiftDelegates() {
        onRoomRelease();
    }

    @Override
    protected String getRoomTypeName() {
        // The live id doubles as the room type name for the enter message and for info loads.
        return liveModel != null ? liveModel.id : "";
    }

    protected int getRoomSlot() {
        return liveModel != null ? liveModel.slot : 0;
    }

    /**
     * Copies the live's slot into loadState, and a null model is ignored.
     */
    protected void setLiveSlot(LiveModel liveModel) {
        if (liveModel != null) {
            this.loadState = liveModel.slot;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public boolean isInteractionLocked() {
        return interactionLocked;
    }

    /**
     * While the gift wall is visible, this only re-enables it. Otherwise it needs an activity,
     * canLeaveRoom, a live and its creator. It then logs the whole seconds watched: for a
     * startTime of 1000000 and a current time of 1065500, 65500/1000 gives 65 by integer division.
     */
    public void quitRoom() {
        if (isGiftWallVisible()) {
            enableGiftWall();
        } else {
            if (getActivity() == null || !canLeaveRoom() || liveModel == null || liveModel.creator == null) {
                return;
            }

            if (startTime > 0) {
                LiveLogTracker.trackLiveViewQuit(liveModel.id, liveModel.creator.id,
                        (System.currentTimeMillis() - this.startTime) / 1000, RoomManager.ins().from.getName(), liveModel.token);
            } else {
                LiveLogTracker.trackLiveViewQuit(liveModel.id, liveModel.creator.id,
                        0, RoomManager.ins().from.getName(), liveModel.token);
            }
            leaveRoom();
        }
    }

    /**
     * Hook that subclasses may override to block quitRoom. Here it always returns true.
     */
    protected boolean canLeaveRoom() {
        return true;
    }

    /**
     * Run by handler3016 whenever that message arrives.
     */
    public abstract void refreshRoomUi();

    public abstract void onRoomDataChanged();

    @Override
    public void onMessageReceived(PublicMessage msg) {
        if (msg != null) {
            onPublicMessage(msg);
        }
    }

    public void onTypedMessage(PublicMessage msg,int type) {
    }

    /**
     * Room gifts go to the gift queue, which takes them from the EventBus.
     */
    @Override
    public void onGiftMessageReceived(String liveId, GiftMessage message) {
        EventBus.getDefault().post(new LiveGiftMessage(liveId, message));
    }

    @Override
    public void onEmojiReceived(EmojiEntity entity) {
        EventBus.getDefault().post(new EmojiMsgEvent(entity));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onLeave() {
        // Any leave request through this callback leaves the room directly.
        leaveRoom();
    }

    protected void onScrollStateChanged(boolean isScroll) {

    }
}
