/*
 * Base for the room screens: it holds the live model and the room's views, and ties the room to
 * its gift and like delegates, its message sources and its sub-modules. Three CommercialDelegate
 * fields, set by subclasses, are bound to a fresh CommercialQueueManager on each resume while a
 * live model is present, then paused, resumed and stopped with the fragment's lifecycle.
 * registerListeners and unregisterListeners subscribe the fragment to EventBus and to four
 * MessageDispatcher ids. Events from both sources feed dialogs for kick-out, forced exit and
 * expired sessions, each of which can end in onRoomClosed. Subclasses supply the layout, the
 * views, the sub-modules returned by getFragmentByType and the live start and end hooks, and the
 * host activity must implement RoomFragmentViewCallback.
 */
package com.quavatro.cyvozo.business.room.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.IBinder;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.cyvozo.gift.continuegift.ContinueGiftPresenter;
import com.cyvozo.gift.delegate.CommercialDelegate;
import com.cyvozo.gift.manager.CommercialQueueManager;
import com.cyvozo.gift.message.LikeMessage;
import com.cyvozo.gift.roomheart.model.cache.LikeResourceManager;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.room.RoomConfig;
import com.quavatro.cyvozo.business.room.RoomFlags;
import com.quavatro.cyvozo.business.room.adsvideo.entity.CloseAndOpenEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.CloseAndOpenWrapper;
import com.quavatro.cyvozo.business.room.adsvideo.entity.LiveAdsListEntity;
import com.quavatro.cyvozo.business.room.adsvideo.ui.dialog.LiveAdsDialog;
import com.quavatro.cyvozo.business.room.message2.CountDownMessage;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.RoomUserLevelUpdate;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomMsgTimerManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomRedPacketManager;
import com.quavatro.cyvozo.business.room.model.manager.SameCitySwitchManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.share.record.RecordShareEntity;
import com.quavatro.cyvozo.business.room.share.record.RoomRecordShareDialog;
import com.quavatro.cyvozo.business.room.ui.activity.VideoController;
import com.quavatro.cyvozo.business.room.ui.dialog.KickPersonDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.UserLevelRemindDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoManager;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.AdsVideoController;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.GuardModule;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.IRoomSubModule;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.RecordModule;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.RoomShareController;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.SecretRoomShareController;
import com.quavatro.cyvozo.business.room.ui.view.LiveFinishView;
import com.quavatro.cyvozo.business.room.ui.view.RoomChatView;
import com.quavatro.cyvozo.business.room.ui.view.RoomUsersView;
import com.quavatro.cyvozo.business.user.account.ui.view.UserRefreshEvent;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowDataManager;
import com.quavatro.cyvozo.business.user.privilege.UpdatePrivilegeInfo;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.GuardRelation;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.chatter.PublicMessageWrapper;
import com.quavatro.cyvozo.mechanism.chatter.SwitchInfoLocation;
import com.quavatro.cyvozo.mechanism.event.CheckButtonEvent;
import com.quavatro.cyvozo.mechanism.event.EventMessage;
import com.quavatro.cyvozo.mechanism.event.LiveNameEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.event.ShowUserInfoEvent;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.log.LiveTrackReporter;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.SwitchInfoModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessEnter;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import com.cyvozo.gift.message.LiveGiftMessage;
import com.cyvozo.gift.util.GiftMessage;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageDispatcher;
import com.quavatro.cyvozo.event.EmojiMsgEvent;
import com.quavatro.cyvozo.render.EmojiEntity;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

/**
 * 房间类页面的基类，公共部分逻辑
 */
public abstract class BaseRoomFragment extends CyvoZoBaseFragment implements View.OnClickListener,
        PublicMessageManager.MessageRefreshListener, PublicMessageDispatcher.MessageRefreshListener,
        KickPersonDialog.OnKickListener, RoomUserInfoBaseDialog.OnUserActionListener, LiveRoomView {

    /**
     * Set from liveModel.creator in initRoomInfo and shared there with userOptions and
     * RoomManager; null until then.
     */
    public UserModel creator = null;
    /**
     * 分享的次数
     */
    protected int shareCount;
    protected String roomTag;
    /**
     * Read by the keyboard listener's layout pass and by the mask click without a null check, so
     * it must be set before layoutListener is registered or the mask can be tapped.
     */
    protected ViewGroup container;
    // Fragment视图
    protected View rootView;
    /**
     * Optional view that follows the overlay state; showOverlay and hideOverlay skip it when it is
     * null.
     */
    protected View overlayView;
    /**
     * Checked by the keyboard listener: while it is null, each layout pass with the keyboard down
     * calls initAnimations.
     */
    protected Animation animation = null;
    protected Animation slideInAnimation = null;
    protected Animation slideOutAnimation = null;
    /**
     * True between showOverlay and hideOverlay.
     */
    public boolean isOverlayShown = false;
    public boolean isLiveEnded = false;
    /**
     * Set from the model by setLiveSlot.
     */
    protected int slot;
    /**
     * The three delegates are not created here; a subclass sets the ones it uses, and each
     * lifecycle step below skips a null one.
     */
    protected CommercialDelegate businessDelegate;
    protected CommercialDelegate fullScreenDelegate;
    protected CommercialDelegate roomHeartDelegate;
    protected LiveFinishView finishView = null;
    protected RoomChatView chatView;
    protected CyvoZoBaseActivity activity;
    protected VideoController hostView;
    protected RoomUsersView usersView;

    protected LiveModel liveModel = null;
    protected RoomUsersView.RoomUsersModel userOptions = new RoomUsersView.RoomUsersModel();
    /**
     * Set by markRoomPaused after the onRoomLeave hook runs.
     */
    protected boolean isPaused = false;
    protected TextView tipView;
    /**
     * Bound to the looper of the thread that builds the fragment; onMessage posts its delayed
     * forced-exit close here under forceOutToken.
     */
    protected Handler handler = new Handler();
    /**
     * Set in onAttach and cleared in onDetach; states 0, 1 and 3 of onRecordStateChanged do
     * nothing while it is null.
     */
    public RoomFragmentView.RoomFragmentViewCallback recordStateListener;
    private RoomRecordShareDialog shareDialog;
    /**
     * Start of the viewing time reported by onPlayerStart; a value of 0 or less reports a duration
     * of 0.
     */
    protected long enterTime;
    /**
     * At most one kick countdown runs: a new one cancels the old, and dismiss, confirm and
     * onDestroy cancel and clear it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Sent with each like; it turns false only after a like goes out while a heart color is set.
     */
    private boolean isFirstLike = true;
    /**
     * Registered by subclasses on a view; onDestroyView removes it from container.
     */
    protected final KeyboardLayoutListener layoutListener = new KeyboardLayoutListener();

    /**
     * The payload becomes the dialog text through String.valueOf, so a null payload shows as
     * "null".
     */
    private final MessageListener kickOutListener = (what, arg1, arg2, dataobj) -> showCountdownKick(String.valueOf(dataobj));

    private final MessageListener leaveListener = (what, arg1, arg2, dataobj) -> onRoomClosed();

    /**
     * Payloads that are not a JSONObject are ignored.
     */
    private final MessageListener jsonListener = (what, errCode, arg2, dataobj) -> {
        if (dataobj instanceof JSONObject) {
            onRoomJson((JSONObject) dataobj);
        }
    };

    private final MessageListener refreshListener = (what, arg1, arg2, dataobj) -> refreshRoomState();

    private long lastTimestamp = -1L;

    /**
     * Tag for the delayed close posted in onMessage, so onDestroy removes just those callbacks
     * from the shared handler.
     */
    private final Object forceOutToken = new Object();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must be an CyvoZoBaseActivity, or this cast throws.
        activity = (CyvoZoBaseActivity) getActivity();
        // With a null model no location is found, so at this point this only starts loading the
        // switch info when none is cached; location posting needs a later call with a model.
        notifySameCity(null);
        // Room screens are locked to portrait for the whole host activity.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout_ attributes are not applied.
        rootView = inflater.inflate(getLayoutId(), null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Tells RoomManager the user is in a room.
     */
    protected void markInRoom() {
        RoomManager.ins().setInRoom();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * The location is creator.location when that is set, else model.city; e.g. city "A" with an
     * empty creator location gives "A". Nothing is posted when the location is empty, and
     * usersView gets the white names only when it exists. Missing switch info starts a load and
     * posts nothing on this call.
     */
    protected void notifySameCity(LiveModel model) {
        SwitchInfoModel switchInfoModel = SameCitySwitchManager.getInstance().getSwitchInfo();
        if (switchInfoModel == null) {
            SameCitySwitchManager.getInstance().loadSwitchInfo();
        } else {
            String location = "";
            if (model != null) {
                location = model.city;
                if (model.creator != null && !TextUtils.isEmpty(model.creator.location)) {
                    location = model.creator.location;
                }
            }
            if (!TextUtils.isEmpty(location)) {
                EventBus.getDefault().post(new SwitchInfoLocation(switchInfoModel, location));
                if(usersView != null) {
                    usersView.setSameCityWhiteNames(switchInfoModel);
                }
            }
        }
    }

    public void onRoomEnter() {
    }

    public void onRoomLeave() {
    }

    /**
     * Each resume with a live model builds a new queue manager that the three bind calls of this
     * pass share, keyed by the live id. A create method returns null when its delegate field is
     * null, and the heart also when RoomFlags.isNotPaused() is false; attach is skipped for a null
     * result.
     */
    @Override
    public void onResume() {
        super.onResume();
        CommercialQueueManager queueManager;
        if (liveModel != null) {
            queueManager = new CommercialQueueManager();
            queueManager.setLiveId(liveModel.id);

            CommercialDelegate delegate = createRoomHeartDelegate(queueManager, liveModel);
            if (delegate != null) {
                delegate.attach();
            }

            delegate = createBusinessDelegate(queueManager, liveModel);
            if (delegate != null) {
                delegate.attach();
            }

            delegate = createFullScreenDelegate(queueManager, liveModel);
            if (delegate != null) {
                delegate.attach();
            }

        }

        // Resumed whether or not a live model is present, so delegates bound on an earlier resume
        // carry on.
        if (businessDelegate != null) {
            businessDelegate.resume();
        }

        if (fullScreenDelegate != null) {
            fullScreenDelegate.resume();
        }

        if (roomHeartDelegate != null) {
            roomHeartDelegate.resume();
        }
    }

    /**
     * Mirrors onResume: each delegate that is set is paused, none is unbound.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (businessDelegate != null) {
            businessDelegate.pause();
        }

        if (fullScreenDelegate != null) {
            fullScreenDelegate.pause();
        }

        if (roomHeartDelegate != null) {
            roomHeartDelegate.pause();
        }
    }

    /**
     * Returns without a dialog for a null user or when the fragment has no activity. Host flag and
     * user data are set only when liveModel exists, and liveType stays empty without one. The
     * dialog is dispatched under id 3036 before it is shown.
     */
    private void showUserInfo(UserModel userModel, boolean hideReply, boolean isHost) {
        if (userModel == null || getActivity() == null) {
            return;
        }

        RoomUserInfoBaseDialog dialog = new RoomUserInfoDialog(getActivity());
        String liveType = "";
        if(liveModel != null) {
            liveType = liveModel.live_type;
        }
        if (liveModel != null)
        {
            dialog.setHost(isHost);
            dialog.setData2(userModel, true, null,liveType);
        }

        if (chatView != null) {
            // The chat view receives the card's private-chat actions.
            dialog.setPrivateChatListener(chatView);
        }

        MessageDispatcher.getInstance().dispatch(3036, 0, 0, dialog);
        dialog.show();
    }

    /**
     * Removes the keyboard listener while container still exists; unregisterListener does nothing
     * if registration never happened.
     */
    @Override
    public void onDestroyView() {
        layoutListener.unregisterListener(container);
        super.onDestroyView();
    }

    /**
     * Whether the screen-record share dialog is up over the room.
     */
    public boolean isShareDialogShowing() {
        return shareDialog != null && shareDialog.isShowing();
    }

    /**
     * Stops the delegates, releases the share dialog, cancels any kick countdown and removes a
     * pending forced-exit close so onRoomClosed is not called after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (businessDelegate != null) {
            businessDelegate.stop();
        }

        if (fullScreenDelegate != null) {
            fullScreenDelegate.stop();
        }

        if (roomHeartDelegate != null) {
            roomHeartDelegate.stop();
        }

        if (shareDialog != null) {
            shareDialog.release();
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        handler.removeCallbacksAndMessages(forceOutToken);
    }

    /**
     * Stops the three delegates as onDestroy does, then clears the room's timer manager and
     * red-packet manager.
     */
    protected void clearRoomState() {
        destroyDelegates();
        RoomMsgTimerManager.getInstance().release();
        RoomRedPacketManager.getInstance().clear();
    }

    @Override
    public void showToast(String msg) {
        RoomShareController shareController = getFragmentByType(RoomShareController.class);
        shareController.shareToWeibo(msg);
    }

    @Override
    public void showWarning(String msg) {
        RoomShareController shareController = getFragmentByType(RoomShareController.class);
        shareController.shareToWeixinSession(msg);
    }

    @Override
    public void showError(String msg) {
        RoomShareController shareController = getFragmentByType(RoomShareController.class);
        shareController.shareToWeixinTimeline(msg);
    }

    @Override
    public void showInfo(String msg) {
        RoomShareController shareController = getFragmentByType(RoomShareController.class);
        shareController.shareToQq(msg);
    }

    @Override
    public void showHint(String msg) {
        RoomShareController shareController = getFragmentByType(RoomShareController.class);
        shareController.shareToQzone(msg);
    }

    /**
     * Does nothing unless the activity's mActiveFlag is set and RoomManager does not forbid likes.
     * One random like resource id is used for both the local LikeMessage and the socket send. The
     * local message carries the heart color's RGB or null when no color is set. Likes sent without
     * a color keep isFirstLike true, so the flag stays set until the first colored like.
     */
    protected void sendLikeHeart() {
        if (activity.mActiveFlag) {
            int likeId = LikeResourceManager.getInstance().getRandomResourceId();
            if (!RoomManager.ins().isForbidLike) {
                if (RoomManager.ins().heartColor != null) {
                    EventBus.getDefault().post(new LikeMessage(2, likeId, RoomManager.ins().heartColor.getRgb()));
                } else {
                    EventBus.getDefault().post(new LikeMessage(2, likeId, null));
                }
                RoomSocketSender.sendLike(RoomManager.ins().heartColor, isFirstLike ? true : false, likeId);
                if (RoomManager.ins().heartColor != null && isFirstLike) {
                    isFirstLike = false;
                }
            }
        }
    }

    /**
     * Requires liveModel and usersView to be non-null. Publishes the live and its creator to
     * RoomManager, then sizes the delegate, feeds usersView, runs the onLiveModelReady hook, hands
     * creator and current user to the delegates and lastly updates the guard.
     */
    protected void initRoomInfo() {
        RoomManager.ins().roominfoGetted = true;
        RoomManager.ins().currentLive = liveModel;

        creator = liveModel.creator;
        userOptions.creator = creator;

        // Multi-lives use dimens_dip_110 and others dimens_dip_150, resolved to pixels and
        // truncated to int.
        adjustDelegateHeight((int) ResourceUtils.getContext().getResources().getDimension(liveModel.isMultiLive() ? R.dimen.dimens_dip_110 : R.dimen.dimens_dip_150));

        RoomManager.ins().creator = creator;
        usersView.setCreator(creator);
        usersView.setLiveModel(liveModel);

        onLiveModelReady(liveModel);

        UserModel currentUser = UserManager.getInstance().getCurrentUser();
        updateCreatorDelegates(creator, currentUser);

        // the creator's own room (CreateRoomFragment) has no guard module
        if (creator!=null && getFragmentByType(GuardModule.class) != null){
            getFragmentByType(GuardModule.class).updateGuard(creator);
        }
    }

    /**
     * Only the business delegate moves: e.g. a dimension of 300 px gives a bottom margin of 320.
     */
    protected void adjustDelegateHeight(int dimension) {
        if (businessDelegate != null) {
            businessDelegate.setBottomMargin(dimension + 20);
        }
    }

    /**
     * Forwards one message to the EventBus wrapped in a PublicMessageWrapper. Type 33 messages
     * whose msgFrom is "share" update shareCount first. Type 15 messages are dropped when the
     * viewer already follows the creator, by usersView or by FollowDataManager. Null messages are
     * ignored.
     */
    protected void dispatchPublicMessage(PublicMessage msg) {
        if (msg != null) {
            if (msg.type == 33) {
                if (!StringUtils.isEmpty((CharSequence) msg.msgFrom) && "share".equals(msg.msgFrom)) {
                    shareCount = msg.mMsgFromShareCount;
                }
            }

            if (msg.type == 15) {
                if ((usersView != null && usersView.isFollowed())
                        || (liveModel != null && liveModel.creator != null && FollowDataManager.getInstance().getFollowState(liveModel.creator.id))) {
                    return;
                }
            }

            EventBus.getDefault().post(new PublicMessageWrapper(msg));
        }
    }

    /**
     * Visitors are sent to login instead of seeing the user card.
     */
    public void onEventMainThread(ShowUserInfoEvent event) {
        if (UserManager.getInstance().isVisitor()) {
            ServiceCenter.get(LoginService.class).openLoginFrom(getContext(), "LIVE_ROOM");
        } else {
            showUserInfo(event.userModel, event.hideReply, event.host);
        }
    }

    /**
     * Nothing happens without usersView or a privilege model. chatView is used without a null
     * check and must exist when usersView does.
     */
    public void onEventMainThread(UpdatePrivilegeInfo event) {
        if (usersView != null) {
            int uid = event.getUid();
            PrivilegeModel privilegeModel = event.getPrivilege_info();
            if (privilegeModel != null) {
                int myselfUid = UserManager.getInstance().getUid();
                // Only the current user's own privilege update reaches the chat view.
                if (uid == myselfUid) {
                    chatView.setPrivilegeModel(privilegeModel);
                }

                GuardRelation guard_relation = privilegeModel.getGuard_relation();
                // When the event's user is a guard (is_guard 1), the follow control is hidden
                // without animation.
                if (guard_relation != null && guard_relation.getIs_guard() == 1) { //是守护者
                    usersView.setFollowGoneWithoutAnim();
                }
            }
        }
    }

    /**
     * Runs the subclass leave hook, then marks the room paused.
     */
    public void markRoomPaused() {
        onRoomLeave();
        isPaused = true;
    }

    @Override
    public LiveModel getLiveModel() {
        return liveModel;
    }

    @Override
    public void setStatus(int status) {
        DMGT.openUserHome((Context) activity, status);
    }

    @Override
    public void onReply(UserModel user) {
    }

    /**
     * Reports a message entry from the live user card, then opens the private chat; a null user is
     * ignored.
     */
    @Override
    public void onPrivateChat(UserModel user) {
        if (user != null) {
            TrackMessEnter event = new TrackMessEnter();
            event.obj_uid = String.valueOf(user.id);
            event.enter = "live_user_card";
            Trackers.sendTrackData(event);
            DMGT.openPrivateChat(activity, user, 1, false, "", "mess", "live");
        }
    }

    /**
     * The new dialog replaces the field even when live is null, but is only shown with a live; an
     * exception from show is logged and swallowed.
     */
    @Override
    public void shareRecord(Activity context, LiveModel live, String imageUrl, String url, RecordShareEntity entity) {
        if (context != null) {
            shareDialog = new RoomRecordShareDialog(context, imageUrl, url, entity);
            if (live != null) {
                shareDialog.setLiveModel(live);
                try {
                    shareDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dismisses and drops the record share dialog, after which isShareDialogShowing returns false.
     */
    @Override
    public void hideLoadingView() {
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
    }

    /**
     * Each delegate that is set gets the creator and the current user; null delegates are skipped.
     */
    public void updateCreatorDelegates(UserModel user, UserModel me) {
        if (businessDelegate != null) {
            businessDelegate.updateUsers(user, me);
        }

        if (fullScreenDelegate != null) {
            fullScreenDelegate.updateUsers(user, me);

        }

        if (roomHeartDelegate != null) {
            roomHeartDelegate.updateUsers(user, me);
        }
    }

    /**
     * Stop only; the fields keep their delegates.
     */
    private void destroyDelegates() {
        if (businessDelegate != null) {
            businessDelegate.stop();
        }

        if (fullScreenDelegate != null) {
            fullScreenDelegate.stop();
        }

        if (roomHeartDelegate != null) {
            roomHeartDelegate.stop();
        }
    }

    /**
     * Returns null when no full-screen delegate is set. The loop tag is chosen in order:
     * multiLoopTag for multi-lives with the new UI, singleLoopTag for other multi-lives,
     * defaultChannelTag otherwise; the business and heart delegates make the same choice.
     */
    private CommercialDelegate createFullScreenDelegate(CommercialQueueManager queueManager, LiveModel model) {
        if (fullScreenDelegate == null) {
            return null;
        }

        return fullScreenDelegate.bind(queueManager, model.id,
                model.creator, UserManager.getInstance().getCurrentUser(),
                model.isMultiWithNewUi() ? ContinueGiftPresenter.multiLoopTag
                        : model.isMultiLive() ? ContinueGiftPresenter.singleLoopTag
                        : ContinueGiftPresenter.defaultChannelTag).addCornerView();
    }

    /**
     * Returns null when no business delegate is set; otherwise the bound delegate gets enter
     * effects and a vertical offset of -102 dp converted to pixels. The barrage bottom is added
     * only when RoomFlags.isEnabled().
     */
    public CommercialDelegate createBusinessDelegate(CommercialQueueManager queueManager, LiveModel model) {
        if (businessDelegate == null) {
            return null;
        }

        CommercialDelegate delegate = businessDelegate.bind(queueManager, model.id,
                model.creator, UserManager.getInstance().getCurrentUser(),
                model.isMultiWithNewUi() ? ContinueGiftPresenter.multiLoopTag
                        : model.isMultiLive() ? ContinueGiftPresenter.singleLoopTag
                        : ContinueGiftPresenter.defaultChannelTag).addEnterEffect()
                .setVerticalOffset(DensityUtils.dipToPx(ResourceUtils.getContext(), -102.0F));

        if (RoomFlags.isEnabled()) {
            delegate.addBarrageBottom();
        }

        return delegate;
    }

    /**
     * Returns null when RoomFlags.isNotPaused() is false or no heart delegate is set; otherwise
     * binds it with the gift view.
     */
    private CommercialDelegate createRoomHeartDelegate(CommercialQueueManager queueManager, LiveModel model) {
        if (!RoomFlags.isNotPaused() || roomHeartDelegate == null) {
            return null;
        }

        CommercialDelegate delegate = roomHeartDelegate.bind(queueManager, model.id,
                model.creator, UserManager.getInstance().getCurrentUser(),
                model.isMultiWithNewUi() ? ContinueGiftPresenter.multiLoopTag
                        : model.isMultiLive() ? ContinueGiftPresenter.singleLoopTag
                        : ContinueGiftPresenter.defaultChannelTag).addGiftView();

        return delegate;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Activity getActivity2() {
        return getActivity();
    }

    /**
     * Shows only the children whose id equals getRoomViewId() and sets all others GONE; if none
     * match, every child is hidden.
     */
    protected void updateChildVisibility(ViewGroup container) {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            if (child.getId() == getRoomViewId()) {
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the room entry over the socket with the city from GeoLocation; without a live model
     * the id is "" and the slot 0.
     */
    protected void logLiveStart(String distance, boolean playFromCache) {
        RoomSocketSender.enterRoom(getLiveId2(), GeoLocation.getInstance().city, getLiveSlot(), distance, playFromCache);
    }

    /**
     * States 0, 1 and 3 act only while recordStateListener is attached and call the page callback
     * before the subclass hooks. State 4 runs onRoomOpen, onRoomStop and onLiveEnd even without a
     * listener. Other values are ignored.
     */
    protected void onRecordStateChanged(int state) {
        switch (state) {
            case 0:
                if (recordStateListener != null) {
                    recordStateListener.onPageShow();
                    onLiveStart();
                }
                break;
            case 1:
                if (recordStateListener != null) {
                    recordStateListener.onPageHide();
                    onRoomStop();
                    onLiveEnd();
                }
                break;
            case 3:
                if (recordStateListener != null) {
                    recordStateListener.onPageDestroy();
                    onLiveEnd();
                }
                break;
            case 4:
                onRoomOpen();
                onRoomStop();
                onLiveEnd();
                break;
            default:
                break;
        }
    }

    /**
     * Hook for state 1 and state 4 of onRecordStateChanged; empty by default.
     */
    protected void onRoomStop() {
    }

    /**
     * Pairs with hideOverlay: it blocks user cards, shows the chat view, slides the users view up
     * and marks the overlay shown. Needs usersView, chatView and liveModel.
     */
    protected void showOverlay() {
        usersView.setCanShowUserInfo(false);
        chatView.setVisibility(View.VISIBLE);
        slideOut();
        isOverlayShown = true;
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skipped for multi-lives with the new UI; otherwise slides usersView back in and lets
     * GuardModule run its queued actions, so a GuardModule must be present.
     */
    protected void showSlideIn() {
        if (!liveModel.isMultiWithNewUi())  {
            usersView.startAnimation(slideInAnimation);
            getFragmentByType(GuardModule.class).runQueuedActions();
        }

    }

    /**
     * Same skip rule as showSlideIn; otherwise slides usersView out and hides the guard.
     */
    protected void slideOut() {
        if (!liveModel.isMultiWithNewUi())  {
            usersView.startAnimation(slideOutAnimation);
            getFragmentByType(GuardModule.class).hideGuard();
        }
    }

    protected int getOperContainerId() {
        return R.id.oper_container;
    }

    /**
     * Hides the keyboard of the given window, then the overlay.
     */
    public void hideOverlay(Activity activity, IBinder windowToken) {
        hideKeyboard(activity, windowToken);
        hideOverlay();
    }

    /**
     * Reverses showOverlay: user cards allowed again, chat view gone with its barrage hint
     * refreshed, users view slid back in.
     */
    protected void hideOverlay() {
        usersView.setCanShowUserInfo(true);
        chatView.setVisibility(View.GONE);
        chatView.refreshBarrageHint();

        showSlideIn();
        isOverlayShown = false;
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Both animations move usersView by its height: slide-out from 0 to -height, slide-in from
     * -height to 0, 300 ms each, with fillAfter holding the end position. A RoomFragment with an
     * overlaid status bar adds the bar height, e.g. 150 + 60 gives 210 px of travel. getHeight is
     * 0 before layout, so this must run after usersView is measured.
     */
    protected void initAnimations() {
        final int DURATION = 300;

        int height = usersView.getHeight();
        if (this instanceof RoomFragment && RoomConfig.isStatusBarOverlay()) {
            height += StatusBarUtils.getStatusBarHeight(ResourceUtils.getContext());
        }

        slideInAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, -height,
                Animation.ABSOLUTE, 0.0f);

        slideInAnimation.setDuration(DURATION);
        slideInAnimation.setFillAfter(true);

        slideOutAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, -height);

        slideOutAnimation.setDuration(DURATION);
        slideOutAnimation.setFillAfter(true);
    }

    /**
     * The EventBus registration is guarded against doubles; the four MessageDispatcher
     * registrations are matched one for one in unregisterListeners.
     */
    protected void registerListeners() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        MessageDispatcher.getInstance().register(3016, refreshListener);
        MessageDispatcher.getInstance().register(3015, jsonListener);
        MessageDispatcher.getInstance().register(3026, leaveListener);
        MessageDispatcher.getInstance().register(3014, kickOutListener);
    }

    /**
     * Undoes registerListeners and also drops usersView's own event subscriptions when that view
     * exists.
     */
    protected void unregisterListeners() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        MessageDispatcher.getInstance().unregister(3016, refreshListener);

        if (usersView != null) {
            usersView.unregisterEvents();
        }

        MessageDispatcher.getInstance().unregister(3015, jsonListener);
        MessageDispatcher.getInstance().unregister(3026, leaveListener);
        MessageDispatcher.getInstance().unregister(3014, kickOutListener);
    }

    /**
     * Handles several event types by instanceof checks: type 10 public messages with content,
     * forced-exit and session-expiry EventMessages, check-button events, countdown kicks and
     * level-up updates. A null object is ignored.
     */
    public void onEventMainThread(Object object) {
        if (object != null) {
            if (object instanceof PublicMessage) {
                PublicMessage publicMsg = (PublicMessage) object;
                if (!TextUtils.isEmpty(publicMsg.content)) {
                    // Type 10 with non-empty content shows a dialog and suppresses user info
                    // dialogs while in a room. Closing the dialog lifts the suppression, again
                    // only if still in a room.
                    if (10 == publicMsg.type) {

                        // Both buttons cancel the dialog and, while in a room, lift the user-card
                        // suppression.
                        Dialog tipDialog = TipDialogs.createSingleTwoButtonDialog(getActivity(), publicMsg.content, new InkeDialogTwoButton.ButtonListener() {
                            @Override
                            public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                                onRightBtnClicked(dialog);
                            }

                            @Override
                            public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                                dialog.cancel();
                                if (RoomManager.ins().isInRoom) {
                                    RoomUserInfoManager.getInstance().setSuppressed(false);
                                }
                            }
                        });

                        if (RoomManager.ins().isInRoom) {
                            RoomUserInfoManager.getInstance().setSuppressed(true);
                        }
                        // Dismissal by any route lifts the suppression as well; a null dialog
                        // leaves it set.
                        if (tipDialog != null) {
                            tipDialog.setOnDismissListener(d -> {
                                if (RoomManager.ins().isInRoom) {
                                    RoomUserInfoManager.getInstance().setSuppressed(false);
                                }
                            });
                        }
                    }
                }
            }


            if (object instanceof EventMessage) {
                EventMessage ev = (EventMessage) object;
                // Other event types are ignored.
                if ("SECRET_FORCE_OUT".equals(ev.eventType)) {
                    onMessage(ev.msg);
                } else if ("SESSION_EXPIRE".equals(ev.eventType)) {
                    showSessionExpired(ev.msg);
                }
            }


            if (object instanceof CheckButtonEvent) {
                CheckButtonEvent msg = (CheckButtonEvent) object;
                // Requires a SecretRoomShareController sub-module.
                getFragmentByType(SecretRoomShareController.class).onAddUserEvent(msg);
            }

            if (object instanceof CountDownMessage) {
                CountDownMessage msg = (CountDownMessage) object;
                // A new kick dialog is shown for each message, with this fragment as its kick
                // listener.
                KickPersonDialog dialog = new KickPersonDialog(activity, false);
                dialog.startCountdown(msg.countDownTime, msg.text);
                dialog.setListener(this);
                dialog.show();
            }
            if (object instanceof RoomUserLevelUpdate) {
                RoomUserLevelUpdate levelUpdate = (RoomUserLevelUpdate) object;
                UserLevelRemindDialog dialog = new UserLevelRemindDialog(activity);
                dialog.showLevelUp(levelUpdate);
            }
        }
    }

    /**
     * Renames the live through showMessage, which ignores a null name.
     */
    public void onEventMainThread(LiveNameEvent msg) {
        showMessage(msg.liveName);
    }

    /**
     * Status 1 copies task id, video time, skip URL, title and video URL from the response data
     * into a task bean, refreshes ads and shows the bean in a LiveAdsDialog. Any other status only
     * refreshes. A null entity does nothing.
     */
    public void onEventMainThread(final CloseAndOpenWrapper response) {
        if (response.entity != null) {
            int status = response.entity.getStatus();
            if (status == 1) {
                LiveAdsListEntity.TasksBean taskBean = new LiveAdsListEntity.TasksBean();
                CloseAndOpenEntity.TaskDetail detail = response.entity.getData();
                taskBean.setTask_id(detail.getTaskId());
                taskBean.setVideo_time(detail.getVideoTime());
                taskBean.setSkip_url(detail.getSkipUrl());
                taskBean.setTask_title(detail.getTaskTitle());
                taskBean.setVideo_url(detail.getVideoUrl());
                refreshAds();

                LiveAdsDialog dialog = new LiveAdsDialog(getActivity(), R.style.center_dialog);
                dialog.showForTag("TAG_COUNT_DWON", taskBean);
            } else {
                refreshAds();
            }
        }
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    /**
     * Sets the live's name and publishes liveModel again as RoomManager's current live; needs both
     * a model and a message.
     */
    @Override
    public void showMessage(String msg) {
        if (liveModel != null && msg != null) {
            liveModel.name = msg;
            RoomManager.ins().currentLive = liveModel;
        }
    }

    /**
     * Forced-exit dialog. When the subclass suppresses tips, it shows its own tip instead and the
     * room stays open. Otherwise a non-cancelable dialog closes the room on confirm, and user
     * cards are suppressed while in a room.
     */
    private void onMessage(String msg) {
        if (isTipSuppressed()) {
            showSuppressedTip();
            return;
        }

        InkeDialogOneButton dialog = InkeDialogOneButton.newInstance(getActivity());
        dialog.setContent(msg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnConfirmListener(dialog1 -> {
            dialog1.dismiss();
            onRoomClosed();
        });
        dialog.show();
        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setSuppressed(true);
        }

        // The room closes 5000 ms after showing even without confirm, e.g. shown at uptime 10000
        // it closes at 15000. Posted under forceOutToken so onDestroy can drop it; a failing
        // dismiss is ignored so the close still runs.
        handler.postAtTime(() -> {
            try {
                dialog.dismiss();
            } catch (Exception e2) {
            }

            onRoomClosed();
        }, forceOutToken, SystemClock.uptimeMillis() + 5000);
    }

    /**
     * Non-cancelable dialog whose button uses the "known" string; user cards are suppressed while
     * in a room.
     */
    private void showSessionExpired(String msg) {
        final InkeDialogOneButton dialog = InkeDialogOneButton.newInstance(getActivity());
        dialog.setContent(msg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setBtnText(ResourceUtils.getString(R.string.known));
        dialog.setOnConfirmListener(dialog1 -> {
            // Closes the room, logs out, posts a user refresh and opens login, in that order; an
            // exception in one step is logged and skips the steps after it.
            try {
                dialog1.dismiss();
                onRoomClosed();
                UserManager.getInstance().logout();
                EventBus.getDefault().post(new UserRefreshEvent(true));
                ServiceCenter.get(LoginService.class).openLoginFrom(getActivity(), "SESSION_EXPIRE");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        dialog.show();

        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setSuppressed(true);
        }
    }

    /**
     * Kick-out dialog with a 5-second countdown on its button. A first back press, confirm and the
     * timer's end each close the room, and dismissal by any route cancels the timer. The button
     * text starts at 5 before the timer rewrites it.
     */
    private void showCountdownKick(String msg) {
        InkeDialogOneButton dialog = InkeDialogOneButton.newInstance(getActivity());
        dialog.setContent(msg);
        dialog.hideTitle();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setRightBtnTextColor(getContext().getResources().getColor(R.color.inke_color_4));
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                dialog1.dismiss();
                onRoomClosed();
                return true;
            }

            return false;
        });
        dialog.setOnDismissListener(dialog1 -> {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        });
        dialog.setBtnText(String.format(ResourceUtils.getString(R.string.kick_out_confirm), 5));
        dialog.setOnConfirmListener(dialog1 -> {
            dialog1.dismiss();
            onRoomClosed();

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        });

        // If show throws, the exception is logged, no timer starts and user cards stay allowed.
        try {
            dialog.show();

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            // Any earlier timer was cancelled just above, so only this one drives the button.
            countDownTimer = new KickCountdownTimer(5000L, 1000L, dialog, this);
            countDownTimer.start();

            if (RoomManager.ins().isInRoom) {
                RoomUserInfoManager.getInstance().setSuppressed(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * By default a room JSON is treated as leaving the room; subclasses can read the JSON itself.
     */
    protected void onRoomJson(JSONObject jsonObject) {
        onRoomLeave();
    }

    /**
     * "" when no live model is set; used by logLiveStart.
     */
    protected String getLiveId2() {
        return liveModel != null ? liveModel.id : "";
    }

    protected int getLiveSlot() {
        return liveModel != null ? liveModel.slot : 0;
    }

    /**
     * The assert is checked only when assertions are enabled; otherwise a null model throws
     * NullPointerException on the next line.
     */
    protected void setLiveSlot(LiveModel model) {
        assert (model != null);
        this.slot = model.slot;
    }

    /**
     * The click is handed to RoomVisitorAspect.aroundOnClick as a closure with the static join
     * point built in initStaticParts.
     */
    @Override
    public void onClick(final View view) {
        RoomVisitorAspect.getInstance().aroundOnClick(new BaseRoomFragmentClickClosure(new Object[]{this, view, Factory.makeJP(clickJoinPoint, this, this, view)}).linkClosureAndJoinPoint(69648));
    }

    /**
     * The mask view hides the keyboard through the container's window token, so container must be
     * set; other views (the bottom bar's) go to onBarClick.
     */
    static final void onMaskClickAdvice(BaseRoomFragment baseRoomFragment, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            case R.id.mask_view:
                baseRoomFragment.hideKeyboard(baseRoomFragment.activity, baseRoomFragment.container.getWindowToken());
                break;
            default:
                baseRoomFragment.onBarClick(view);
                break;
        }
    }

    /**
     * A click on the room's bottom bar, past the visitor check; the viewer's room handles its bar.
     */
    protected void onBarClick(View view) {
    }

    /**
     * Layout inflated by onCreateView.
     */
    protected abstract int getLayoutId();

    /**
     * Checked first by onMessage: when true, showSuppressedTip replaces the forced-exit dialog and
     * the room stays open.
     */
    protected abstract boolean isTipSuppressed();

    protected abstract void showSuppressedTip();

    /**
     * The child id that updateChildVisibility keeps visible.
     */
    public abstract int getRoomViewId();

    /**
     * Run for each dispatch on id 3016 once registerListeners has run.
     */
    public abstract void refreshRoomState();

    @Override
    public boolean isCommentEnabled() {
        return isLiveEnded;
    }

    protected abstract void initViews();

    public abstract void onLiveStart();

    public abstract void onLiveEnd();

    /**
     * Called from initRoomInfo after usersView has the model and before the delegates get the
     * users.
     */
    protected abstract void onLiveModelReady(LiveModel model);

    /**
     * Reports the viewing time in whole seconds since enterTime, then closes the room; e.g.
     * entered 95,400 ms ago gives 95. Without an enterTime the reported duration is 0. Returns
     * without reporting or closing when detached or when the live or its creator is missing;
     * RoomManager's from must be set.
     */
    @Override
    public void onPlayerStart() {
        if (getActivity() == null || liveModel == null || liveModel.creator == null) {
            return;
        }

        long duration = 0;
        if (enterTime > 0) {
            duration = (System.currentTimeMillis() - enterTime) / 1000;
            LiveTrackReporter.sendLiveViewQuit(liveModel.id, liveModel.creator.id, duration, RoomManager.ins().from.getName(), liveModel.token);
        } else {
            LiveTrackReporter.sendLiveViewQuit(liveModel.id, liveModel.creator.id, 0, RoomManager.ins().from.getName(), liveModel.token);
        }

        onRoomClosed();
    }

    /**
     * Null messages are dropped before filtering.
     */
    @Override
    public void onMessageRefresh(PublicMessage message) {
        if (message != null) {
            dispatchPublicMessage(message);
        }
    }

    /**
     * The room's messages that PublicMessageDispatcher hands on: lines as the room's own, gifts to
     * the gift queue and emoji to the wall, which take them from the EventBus.
     */
    @Override
    public void onMessageReceived(PublicMessage message) {
        onMessageRefresh(message);
    }

    @Override
    public void onGiftMessageReceived(String liveId, GiftMessage message) {
        EventBus.getDefault().post(new LiveGiftMessage(liveId, message));
    }

    @Override
    public void onEmojiReceived(EmojiEntity entity) {
        EventBus.getDefault().post(new EmojiMsgEvent(entity));
    }

    public void pauseRecordShare() {
        getFragmentByType(SecretRoomShareController.class).runPendingActions();
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement
     * RoomFragmentViewCallback; the callback is held until onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof RoomFragmentView.RoomFragmentViewCallback)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnRecordStateChangeListener");
        }
        recordStateListener = (RoomFragmentView.RoomFragmentViewCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        recordStateListener = null;
    }

    /**
     * A timeout closes the room.
     */
    public void onTimeout() {
        onRoomClosed();
    }

    /**
     * Run by onRecordStateChanged for state 4 before onRoomStop and onLiveEnd.
     */
    public abstract void onRoomOpen();

    @Override
    public void onPlayerReady() {
        getFragmentByType(RecordModule.class).startRecording();
    }

    @Override
    public void showBanner() {
        getFragmentByType(RecordModule.class).pauseRecording();
    }

    @Override
    public boolean isRoomMuted() {
        return getFragmentByType(RecordModule.class).isRecordPaused();
    }

    @Override
    public void hideBanner() {
        getFragmentByType(RecordModule.class).stopRecording();
    }

    /**
     * Requires an AdsVideoController sub-module, as refreshAds and dismissDialog do.
     */
    @Override
    public void showTask(LiveAdsListEntity.TasksBean taskBean) {
        getFragmentByType(AdsVideoController.class).showTask(taskBean);
    }

    @Override
    public void refreshAds() {
        getFragmentByType(AdsVideoController.class).runPendingActions();
    }

    @Override
    public void dismissDialog() {
        getFragmentByType(AdsVideoController.class).trackTaskClose();
    }

    /**
     * Most callers here use the result without a null check; only initRoomInfo checks for a
     * missing GuardModule.
     */
    @NonNull
    public abstract <T extends IRoomSubModule> T getFragmentByType(Class<? extends T> clazz);

    @Override
    public View getRootView() {
        return getView();
    }

    /**
     * Tracks the soft keyboard from layout passes of container: more than 200 px between the root
     * view's height and the visible frame's bottom counts as shown. On the change from shown to
     * hidden, the overlay is hidden and an empty chat target is cleared.
     */
    class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private boolean isRegistered = false;
        private boolean keyboardShown = false;
        private ViewTreeObserver treeObserver;

        /**
         * Registers at most once; the observer is cached so unregisterListener removes from the
         * same one.
         */
        public void registerListener(View view) {
            if (!isRegistered) {
                getTreeObserver(view).addOnGlobalLayoutListener(this);
                isRegistered = true;
            }
        }

        /**
         * Caches the first observer; later calls ignore their argument until unregisterListener
         * clears the cache.
         */
        private ViewTreeObserver getTreeObserver(View container) {
            return treeObserver != null
                    ? treeObserver : (treeObserver = container.getViewTreeObserver());
        }

        /**
         * Clearing the cached observer lets a later registration take a fresh one.
         */
        public void unregisterListener(View view) {
            if (isRegistered) {
                getTreeObserver(view).removeOnGlobalLayoutListener(this);
                isRegistered = false;
                treeObserver = null;
            }
        }

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            container.getWindowVisibleDisplayFrame(r);
            int screenHeight = container.getRootView().getHeight();
            // E.g. a root height of 1920 px with a frame bottom of 1100 gives 820, so the keyboard
            // is up; a frame bottom of 1920 gives 0.
            int keypadHeight = screenHeight - r.bottom;

            if (keypadHeight > 200) {
                keyboardShown = true;
            } else {
                // Built here because layout has run, so usersView has a measured height for the
                // animations.
                if (animation == null) {
                    initAnimations();
                }
                // Only the change from shown to hidden hides the overlay, so ordinary layouts with
                // no keyboard leave it alone.
                if (keyboardShown) {
                    hideOverlay();
                    chatView.clearChatTargetIfEmpty();
                    keyboardShown = false;
                }
            }
        }

    }

    /**
     * Counts down the kick dialog's button each interval and closes the room when time runs out.
     */
    private static class KickCountdownTimer extends CountDownTimer {

        private InkeDialogOneButton dialog;
        private BaseRoomFragment fragment;

        KickCountdownTimer(long millisInFuture, long countDownInterval,
                           InkeDialogOneButton dialog, BaseRoomFragment fragment) {
            super(millisInFuture, countDownInterval);

            this.dialog = dialog;
            this.fragment = fragment;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 4,987 ms left shows 4.
            int second = (int) (millisUntilFinished / 1000);
            String text = String.format(ResourceUtils.getString(R.string.kick_out_confirm), second);

            dialog.setBtnText(text);
        }

        @Override
        public void onFinish() {
            // Closes the room first; the dismiss then runs the dialog's listener, which cancels
            // and clears the fragment's timer.
            fragment.onRoomClosed();

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    static {
        // Builds the click join point when the class loads, so it exists before any onClick.
        initStaticParts();
    }

    /**
     * Describes onClick(View) as a method-execution join point; the same static part serves every
     * click.
     */
    private static final void initStaticParts() {
        Factory factory = new Factory("BaseRoomFragment.java", BaseRoomFragment.class);
        clickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION,
                factory.makeMethodSig("1", "onClick", BaseRoomFragment.class.getName(), "android.view.View", "v", "", "void"),
                1240);
    }

    /**
     * Set once by initStaticParts; onClick pairs it with the fragment and view for each click.
     */
    private static JoinPoint.StaticPart clickJoinPoint;
}
