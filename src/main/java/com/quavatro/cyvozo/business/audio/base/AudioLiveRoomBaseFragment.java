/*
 * Base fragment for an audio live room, holding the room's views, gift animation delegates, share
 * handlers and live model. After the activity is created it takes the live model from saved state
 * if one is there, then runs enterRoom, which marks the room as entered, resets the share count,
 * binds the views and hides the loading layout. On every resume it binds each present gift
 * delegate to a new queue manager for the current live id. Public messages go to the chatter view,
 * or else onto the EventBus. UserEvents open a user card, or send visitors to login. leaveRoom
 * releases the room's data and message hooks before finishing the host activity.
 */
package com.quavatro.cyvozo.business.audio.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.manager.CommercialQueueManager;
import com.cyvozo.gift.continuegift.ContinueGiftPresenter;
import com.cyvozo.gift.delegate.CommercialDelegate;
import com.cyvozo.gift.giftwall.delegate.GiftWallView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.audio.base.ui.AudioRoomBaseOperView;
import com.quavatro.cyvozo.business.audio.base.ui.AudioRoomChatView;
import com.quavatro.cyvozo.business.audio.base.ui.AudioRoomLinkUsersView;
import com.quavatro.cyvozo.business.audio.club.DialogUtils;
import com.quavatro.cyvozo.business.audio.share.QZoneShareHandler;
import com.quavatro.cyvozo.business.audio.share.QqShareHandler;
import com.quavatro.cyvozo.business.audio.share.WeChatShareHandler;
import com.quavatro.cyvozo.business.room.connection.RoomMessageSender;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomTimerManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.view.RoomUsersView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.mechanism.AdminManagerHolder;
import com.quavatro.cyvozo.business.room.message2.PublicMessageHolder;
import com.quavatro.cyvozo.mechanism.chatter.RoomChatterView;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.UserEvent;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessEnter;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 房间的主Fragment。
 */
public abstract class AudioLiveRoomBaseFragment extends CyvoZoBaseFragment implements View.OnClickListener, RoomTimerManager.TimerPeriodListener, RoomUserInfoBaseDialog.PrivateChatListener {

    /**
     * Assigned only in initViews, so showLoading and hideLoading need initViews to have found the
     * view first.
     */
    private View loadingLayout; // 加载中的布局。
    protected CyvoZoBaseActivity activity;
    protected View rootView;
    protected ViewGroup roomView;
    protected SimpleDraweeView roomBgView;// 房间背景.
    protected AudioRoomBaseOperView operView; // 房间操作布局。
    protected AudioRoomChatView chatView; // 弹幕区.
    protected RoomUsersView roomUsersView;//房间的头像容器
    protected AudioRoomLinkUsersView linkUsersView; // 连麦用户列表。
    protected RoomChatterView chatterView;  // 公屏弹幕消息列表。
    protected GiftWallView giftWallDelegate;  // 礼物墙。
    protected CommercialDelegate fullScreenDelegate;// 全屏打赏动画。
    protected CommercialDelegate businessDelegate;// 业务打赏动画。
    protected int loadState;
    protected WeChatShareHandler shareManager = null;
    protected QqShareHandler shareHelper = null;
    protected QZoneShareHandler shareController = null;
    /**
     * Set by enterRoom and updateLiveModel, or restored from the "live_info" parcelable in the
     * saved state.
     */
    public LiveModel liveModel = null;
    protected UserModel creator = null; // 房主
    protected RoomUsersView.RoomUsersModel roomUsersInfo = new RoomUsersView.RoomUsersModel(); // 用户信息
    /**
     * Fallback image used by updateLiveModel when this is non-empty and the incoming model has no
     * image.
     */
    protected String defaultImage = "";
    /**
     * Reset to 0 by enterRoom and replaced by the count carried on share messages in
     * onPublicMessage.
     */
    protected int shareCount; // 分享数

    // 弱引用handler
    public Handler handler = new FragmentWeakHandler(this);

    /**
     * The mic-link dispatcher observes the socket stack's hub (business.room.message); this hands it
     * the messages of the connection the audio room entered, from reportEnter until releaseRoom.
     */
    protected static final com.quavatro.cyvozo.business.room.connection.RoomMessageObserver AUDIO_LINK_OBSERVER =
            new com.quavatro.cyvozo.business.room.connection.RoomMessageObserver() {
                @Override
                public void onMessage(String event, org.json.JSONObject data) {
                    com.quavatro.cyvozo.business.audio.link.AudioLinkMessageDispatcher.getInstance().onMessage(event, data);
                }
            };

    /**
     * Holds the fragment weakly so queued messages do not keep it alive. Once the fragment has
     * been collected, messages are dropped before they reach super.handleMessage.
     */
    static class FragmentWeakHandler extends Handler {
        private WeakReference<AudioLiveRoomBaseFragment> fragmentRef;

        FragmentWeakHandler(AudioLiveRoomBaseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be an AudioRoomBaseActivity; any other host throws
        // ClassCastException here.
        setupShareHandlers((AudioRoomBaseActivity) getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root LayoutParams are not resolved
        // against a container.
        rootView = inflater.inflate(getLayoutId(), null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A "live_info" parcelable in the restored bundle replaces any live model set before the
        // fragment was recreated.
        if (savedInstanceState != null) {
            LiveParcelableParam liveParcelableParam = savedInstanceState.getParcelable("live_info");
            if (liveParcelableParam != null) {
                liveModel = liveParcelableParam.toLiveModel();
            }
        }

        // 加入房间
        if (this.liveModel != null) {
            // The room is entered only when a live model exists. The source name and uid come from
            // RoomManager's state.
            enterRoom(this.liveModel, RoomManager.ins().from.getName(), RoomManager.ins().fromUid);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * 加入房间需要的一些state.
     */
    protected void onRoomPrepare() {
    }

    /**
     * 离开房间需要的一些state.
     */
    protected void onRoomRelease() {
    }

    /**
     * 当进入房间。
     */
    protected void enterRoom(LiveModel live, String from, int fromUid) {
        this.liveModel = live;
        // liveModel is assigned before the room is marked, so RoomManager is flagged only after
        // the fragment holds the new room.
        this.markInRoom();
        this.shareCount = 0;

        if (Network.isNetworkType(AppConfig.NETWORK_2G)) // 如果是2G网络，则提醒用户。
        {
            ToastUtil.show(AppContexts.getString(R.string.room_live_net_2g));
        }

        // An OutOfMemoryError while building the views is caught and printed. The fragment stays
        // up, but hideLoading is skipped, so the loading layout stays as it was.
        try {
            initViews();

            this.hideLoading();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    /***
     * 当进入房间时，需要标记。
     */
    protected void markInRoom() {
        RoomManager.ins().setInRoom();
    }

    /**
     * 显示加载中的布局。
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载中的布局。
     */
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }


    /**
     * 加载房间的UI.
     */

    protected void initViews() {
        // When detached, this returns before any view is looked up, leaving every view field null.
        if (getActivity() == null) return;
        roomView = (ViewGroup) this.rootView.findViewById(R.id.room_view);
        roomBgView = (SimpleDraweeView) this.rootView.findViewById(R.id.room_bg_view);
        fullScreenDelegate = (CommercialDelegate) rootView.findViewById(R.id.full_screen_commercial_delegate);
        if (roomView != null) {
            // Keep-screen-on holds the display awake while roomView is shown. Taps on the room
            // area go to this fragment's onClick.
            roomView.setDrawingCacheEnabled(true);
            roomView.setOnClickListener(this);
            roomView.setKeepScreenOn(true);
        }
        loadingLayout = rootView.findViewById(R.id.loading_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the delegate is rebound through a new CommercialQueueManager set to the
        // current live id, attached, and then resumed. Without a live model it is only resumed.
        if (null != fullScreenDelegate) {
            if (liveModel != null) {
                CommercialQueueManager fullScreenQueueManager = new CommercialQueueManager();
                fullScreenQueueManager.setLiveId(liveModel.id);
                CommercialDelegate delegate = createFullScreenDelegate(fullScreenQueueManager, liveModel);
                if (delegate != null) {
                    delegate.onAttach();
                }
            }
            fullScreenDelegate.onResume();
        }
        if (null != businessDelegate) {
            if (liveModel != null) {
                CommercialQueueManager businessQueueManager = new CommercialQueueManager();
                businessQueueManager.setLiveId(liveModel.id);
                CommercialDelegate delegate = createBusinessDelegate(businessQueueManager, liveModel);
                if (delegate != null) {
                    delegate.onAttach();
                }
            }
            businessDelegate.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != fullScreenDelegate) {
            fullScreenDelegate.onPause();
        }
        if (null != businessDelegate) {
            businessDelegate.onPause();
        }
    }

    /**
     * 配置分享Handler.
     */
    private void setupShareHandlers(AudioRoomBaseActivity context) {
        this.activity = context;
        shareManager = new WeChatShareHandler(this);
        shareHelper = new QqShareHandler(this);
        shareController = new QZoneShareHandler(this);
    }

    /**
     * 显示用户详情对话框.
     */
    private void showUserInfoDialog(UserModel model, boolean isHideReply) {
        if (model != null && getActivity() != null) {
            RoomUserInfoBaseDialog dialog = null;
            // The room creator gets the MyRoomUserInfoDialog variant. Everyone else gets
            // RoomUserInfoDialog.
            if (RoomManager.isCreator()) {
                dialog = new MyRoomUserInfoDialog(getActivity());
            } else {
                dialog = new RoomUserInfoDialog(getActivity());
            }

            String liveType = "";
            if (this.liveModel != null) {
                liveType = this.liveModel.live_type;
            }

            // bindUser runs only with a live model, so without one the dialog is shown with no
            // user bound.
            if (this.liveModel != null) {
                dialog.bindUser(model, true, null, liveType);
            }

            if (chatView != null) {

                // Private chat and reply taps on the dialog go to the chat view, not to this
                // fragment's listener methods.
                dialog.setPrivateChatListener(chatView);
            }

            DialogUtils.showDialogSafely(dialog);

            // After showing, the dialog itself is posted through MessageDispatcher under id 3036
            // with both int arguments 0.
            MessageDispatcher.getInstance().postMessage(3036, 0, 0, dialog);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each delegate is destroyed and then nulled, so onResume and the create methods find no
        // delegate after this.
        if (fullScreenDelegate != null) {
            fullScreenDelegate.onDestroy();
        }
        fullScreenDelegate = null;
        if (businessDelegate != null) {
            businessDelegate.onDestroy();
        }
        businessDelegate = null;
        RoomTimerManager.getInstance().stopTimer();
        if (giftWallDelegate != null) {
            giftWallDelegate.destroy();
        }
        giftWallDelegate = null;
        if (linkUsersView != null) {
            // The live model and listener on the link users view are cleared before the reference
            // is dropped.
            linkUsersView.setLiveModel(null);
            linkUsersView.setUnionContainerListener(null);
        }
        this.linkUsersView = null;
        // updateChatterMode reads liveModel.live_type whenever a chatter view exists, so it needs
        // a live model at this point.
        updateChatterMode();
    }

    /***
     * 离开房间。
     */
    public void leaveRoom() {
        // The keyboard is hidden through roomView's window token while the view is still attached,
        // before the room is released.
        if (roomView != null) {
            hideKeyboard(this.activity, roomView.getWindowToken());
        }
        this.releaseRoom();
        this.finishActivity();
    }

    /**
     * 释放整个房间数据
     */
    public void releaseRoom() {
        // Order: gift delegates and the timer stop, the gift wall is destroyed, the chat mode
        // resets, the link observer is removed, the leave message is sent, the admin flag is
        // cleared, and then the onLeaveRoom hook runs.
        releaseDelegates();
        if (giftWallDelegate != null) {
            giftWallDelegate.destroy();
        }
        updateChatterMode();
        com.quavatro.cyvozo.business.room.connection.RoomMessageDispatcher.getInstance().removeListener(AUDIO_LINK_OBSERVER);
        RoomMessageSender.leaveRoom();
        //普通管理员标记
        AdminManagerHolder.getAdminManager().setAdmin(false);

        this.onLeaveRoom();
    }

    /**
     * 按房间类型更新公屏模式
     */
    protected void updateChatterMode() {
        if (chatterView != null) {
            // Passes true only when the live type is exactly "public"; any other type, including
            // null, gives false.
            chatterView.resetForRoom(TextUtils.equals(liveModel.live_type, "public"));
        }
    }

    protected void releaseDelegates() {
        releaseGiftDelegates();
        RoomTimerManager.getInstance().stopTimer();
    }

    /**
     * 结束当前房间的Activity.
     */
    private void finishActivity() {
        // Finishes only once, skipping the call when the activity is already finishing.
        if (this.activity != null && !this.activity.isFinishing()) {
            this.activity.finish();
        }
    }

    /**
     * 已离开房间
     */
    public void onLeaveRoom() {
    }

    /**
     * 打开礼物
     */
    protected void openGiftPanel() {
        // When gifts are forbidden, only a toast is shown. Otherwise operView, chatterView and
        // giftWallDelegate are used without null checks, so all three must be set.
        if (RoomManager.ins().isForbidGift) {
            ToastUtil.show(AppContexts.getString(R.string.room_live_forbidgift));
        } else {
            operView.onLayoutReady();
            chatterView.setVisibility(View.INVISIBLE);//隐藏公屏消息
            giftWallDelegate.show(); // 打开礼物墙。
        }
    }

    protected void enableGiftWall() {
        if (giftWallDelegate != null) {
            giftWallDelegate.hide(true);
        }
    }

    /**
     * 礼物墙显示状态
     */
    protected boolean isGiftWallVisible() {
        // Reports false when no gift wall exists.
        return giftWallDelegate == null ? false : giftWallDelegate.isShowing();
    }

    /**
     * Refreshes the room from a newly loaded model. The lock and favorite flags are copied from
     * the current model, so a refresh with isLock false after a locked room keeps isLock true. The
     * model is then published to RoomManager along with its creator.
     */
    protected void updateLiveModel(LiveModel model) { //用于刷新房间信息
        if (model != null) {
            if (liveModel != null) {
                model.isLock = liveModel.isLock;
                model.isFavorite = liveModel.isFavorite;
            }
            this.liveModel = model;
            this.creator = this.liveModel.creator;
            roomUsersInfo.creator = this.creator;
            RoomManager.ins().currentLive = this.liveModel;
            RoomManager.ins().creator = this.creator;

            // Marks in RoomManager that room info has been received, before subclasses handle the
            // model in onLiveLoaded.
            RoomManager.ins().roominfoGetted = true;
            // defaultImage fills the image only when the image is empty. onLiveLoaded receives
            // the same object, so it sees the filled image.
            if (!TextUtils.isEmpty(defaultImage) && TextUtils.isEmpty(model.image)) {
                if (this.liveModel != null) {
                    this.liveModel.image = defaultImage;
                }
            }
            onLiveLoaded(model);
        }
    }

    protected abstract void onLiveLoaded(LiveModel model);

    /**
     * 公屏弹幕最大高度
     */
    protected int computeChatMaxHeight() {
        // Without a link users view, the height is half the screen height minus 80dp. For example,
        // a 1920px screen at density 3 gives 960 - 240 = 720px. Otherwise the link users view
        // decides the height.
        int height = (linkUsersView == null)
                ? ScreenUtils.getScreenHeight((Context) activity) / 2 - DensityUtils.dp2px(activity, 80.0F) :
                linkUsersView.getChatMaxHeight();
        // When the screen ratio is below 0.53, another 20dp is added; at density 3 this turns 720
        // into 780px.
        return ScreenUtils.getScreenRatio(getActivity()) < 0.53 ? height + DensityUtils.dp2px(getContext(), 20.0F) : height;
    }

    /**
     * 获取房间类型名称
     */
    protected abstract String getRoomTypeName();

    protected abstract int getLayoutId();

    @Override
    public void onTimerTick() {

    }

    public LiveModel getLiveModel() {
        return this.liveModel;
    }

    /**
     * 公屏消息
     */
    protected void onPublicMessage(PublicMessage msg) {
        if (msg == null) return;
        // 分享消息
        if (msg.type == 33) {
            if (!StringUtils.isEmpty((CharSequence) msg.msgFrom)) {
                if ("share".equals(msg.msgFrom)) {
                    shareCount = msg.mMsgFromShareCount;
                }
            }
        }

        // 如果关注后，则不再提示关注信息。
        if (msg.type == 15
                && ((roomUsersView != null && roomUsersView.isFollowed())
                || (liveModel != null && liveModel.creator != null && com.quavatro.cyvozo.business.user.follow.model.manager.FollowDataManager.getInstance().isFollowing(liveModel.creator.id)))) {
            return;
        }

        // With no chatter view the message is re-posted on the EventBus, but only while no
        // floating view is visible; otherwise it is dropped.
        if (chatterView != null) {
            chatterView.onNewMessage(msg);
        } else if (!FloatingViewManager.getInstance().isVisible()){
            EventBus.getDefault().post(new PublicMessageHolder(msg));
        }
    }

    /**
     * greenrobot EventBus calls this on the main thread for each UserEvent posted while the
     * fragment is registered.
     */
    public void onEventMainThread(UserEvent event) {
        // 事件处理
        if (event == null) return;

        // 如果没有登陆，则弹出提示登陆的对话框。
        if (com.quavatro.cyvozo.mechanism.user.UserManager.getInstance().isVisitor()) {
            // Visitors get the account login with source "LIVE_ROOM" instead of the user card.
            com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter.resolve(com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService.class)
                    .loginWithAccount(getContext(), "LIVE_ROOM");
            return;
        }

        showUserInfoDialog(event.user, event.pending);
    }

    /***
     * 刷新打赏控件上的数据，包括房间信息等。
     */
    protected void refreshGiftDelegates(LiveModel model) {
        // Clears the online count, then binds the business delegate first and the full-screen
        // delegate second, both to one shared queue manager. onResume, by contrast, gives each
        // delegate its own manager.
        if (model == null) return;
        if (roomUsersView != null) {
            roomUsersView.clearOnlineNum();
        }

        // 横幅动画
        CommercialQueueManager queueManager = new CommercialQueueManager();
        queueManager.setLiveId(model.id);
        CommercialDelegate delegate = createBusinessDelegate(queueManager, model);
        if (delegate != null) {
            delegate.onAttach();
        }

        delegate = createFullScreenDelegate(queueManager, model);
        if (delegate != null) {
            delegate.onAttach();
        }

    }

    //----------------回复按钮点击------------------
    @Override
    public void onReply(UserModel target) {

    }

    /**
     * Sends a tracking record with the target's uid and entry "live_user_card", then opens the
     * chat dialog. The last tag is "live" for AudioRoomBaseFragment instances and "record" for any
     * other subclass.
     */
    @Override
    public void onPrivateChat(UserModel target) {
        if (target != null) {
            TrackMessEnter trackMessEnter = new TrackMessEnter();
            trackMessEnter.obj_uid = String.valueOf(target.id);
            trackMessEnter.enter = "live_user_card";
            Trackers.sendTrackData(trackMessEnter);
            if (this instanceof AudioRoomBaseFragment) {
                DMGT.openChatDialog(activity, target, 1, false, "", "mess", "live");
            } else {
                DMGT.openChatDialog(activity, target, 1, false, "", "mess", "record");
            }
        }
    }


    //----------------GIF动画Delegate部分 Begin----------------

    /**
     * 销毁打赏相关的控件
     */
    private void releaseGiftDelegates() {
        // The delegates are destroyed but the fields stay set, so they can be rebound later by
        // onResume or refreshGiftDelegates.
        if (fullScreenDelegate != null) {
            fullScreenDelegate.onDestroy();
        }

        if (businessDelegate != null) {
            businessDelegate.onDestroy();
        }
    }

    /**
     * 创建全屏礼物动画的实例
     */
    protected CommercialDelegate createFullScreenDelegate(CommercialQueueManager queueManager, LiveModel model) {
        // Returns null when the layout had no full-screen delegate; every caller checks for null
        // before onAttach.
        if (fullScreenDelegate == null) {
            return null;
        }

        // Channel tag: multi-live with the new UI gets MULTI_LOOP_TAG, other multi-live rooms get
        // SINGLE_LOOP_TAG, and all else gets DEFAULT_CHANNEL_TAG.
        return fullScreenDelegate.bind(queueManager, model.id, model.creator,
                UserManager.getInstance().getCurrentUser(),
                model.isMultiWithNewUi() ?
                        ContinueGiftPresenter.MULTI_LOOP_TAG :
                        model.isMultiLive() ?
                                ContinueGiftPresenter.SINGLE_LOOP_TAG :
                                ContinueGiftPresenter.DEFAULT_CHANNEL_TAG).addRoomTagPanelAtBottom();
    }

    /**
     * 创建业务礼物动画的实例
     */
    protected CommercialDelegate createBusinessDelegate(CommercialQueueManager queueManager, LiveModel model) {
        if (businessDelegate == null) {
            return null;
        }
        // Always uses SINGLE_LOOP_TAG. It adds the enter-effects view, starts it INVISIBLE, and
        // places the room tag panel at -80dp converted to pixels.
        return businessDelegate.bind(queueManager, model.id, model.creator,
                UserManager.getInstance().getCurrentUser(),
                ContinueGiftPresenter.SINGLE_LOOP_TAG)
                .addEnterEffectsView()
                .setEnterVisibility(View.INVISIBLE)
                .addRoomTagPanel(DensityUtils.dp2px(AppContexts.getAppContext(), -80.0F));
    }

    //----------------GIF动画Delegate部分 End----------------

}
