/*
 * Base fragment for a live room screen. It holds the current LiveModel, wires the gift, like and
 * full-screen commercial delegates, and routes entering, leaving and sharing through the
 * RoomManager and other room singletons. Entry runs through enterRoom, from onActivityCreated when
 * a model is present by then or from a subclass: it marks the room active, binds views, runs the
 * fast or default hook and requests join privileges. applyLiveModel publishes the model and
 * creator, sizes the gift area and binds the users and guard views. The delegates are rebound in
 * onResume when a model exists, paused in onPause, and stopped on exit or destroy, while
 * onRoomClosed tears down room state, sends the leave message and finishes the host activity.
 */
package com.quavatro.cyvozo.business.room.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cyvozo.gift.continuegift.ContinueGiftPresenter;
import com.cyvozo.gift.delegate.CommercialDelegate;
import com.cyvozo.gift.manager.CommercialQueueManager;
import com.cyvozo.gift.message.LikeMessage;
import com.cyvozo.gift.roomheart.model.cache.LikeResourceManager;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.room.adsvideo.entity.LiveAdsListEntity;
import com.quavatro.cyvozo.business.room.entity.JoinRoomPrivilegeModel;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.guard.track.GuardTrackLogger;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomMsgTimerManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomRedPacketManager;
import com.quavatro.cyvozo.business.room.model.manager.SameCitySwitchManager;
import com.quavatro.cyvozo.business.room.share.channels.ShareDispatcher;
import com.quavatro.cyvozo.business.room.share.record.RecordShareEntity;
import com.quavatro.cyvozo.business.room.share.record.RoomRecordShareDialog;
import com.quavatro.cyvozo.business.room.ui.activity.RoomBaseActivity;
import com.quavatro.cyvozo.business.room.ui.share.QqShareHandler;
import com.quavatro.cyvozo.business.room.ui.share.QzoneShareHandler;
import com.quavatro.cyvozo.business.room.ui.share.WeChatShareHandler;
import com.quavatro.cyvozo.business.room.ui.share.WeiboShareHandler;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.view.LiveFinishView;
import com.quavatro.cyvozo.business.room.ui.view.RoomAccountView;
import com.quavatro.cyvozo.business.room.ui.view.RoomChatView;
import com.quavatro.cyvozo.business.room.ui.view.RoomGuardView;
import com.quavatro.cyvozo.business.room.ui.view.RoomUsersView;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowDataManager;
import com.quavatro.cyvozo.business.user.privilege.UpdatePrivilegeInfo;
import com.quavatro.cyvozo.common.plugin.model.GuardRelation;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.mechanism.ManagerProvider;
import com.quavatro.cyvozo.mechanism.chatter.PublicMessageWrapper;
import com.quavatro.cyvozo.mechanism.chatter.SwitchInfoLocation;
import com.quavatro.cyvozo.mechanism.config.AppConfig2;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.UserEvent;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.SwitchInfoModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessEnter;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Subclasses supply the layout id, the room type and the model binding; many RoomFragmentView
 * callbacks here are empty or constant defaults.
 */
public abstract class LiveBaseRoomFragment extends CyvoZoBaseFragment implements View.OnClickListener, RoomMsgTimerManager.TimerPeriodListener, RoomUserInfoBaseDialog.OnUserActionListener, RoomFragmentView {

    protected int roomFlags;
    /**
     * Entry source stored by enterRoom.
     */
    protected String enterFrom;
    /**
     * Reset to 0 on each enterRoom, then replaced by the count a share message carries in
     * dispatchPublicMessage.
     */
    protected int shareCount;

    /**
     * Holds the privilege_info of each non-null entry from the join-privilege response in turn, so
     * it ends with the last entry's value.
     */
    public PrivilegeModel privilegeModel;

    /**
     * Set in onCreate from getActivity cast to RoomBaseActivity, so the host must be a
     * RoomBaseActivity or the cast throws; used for dialogs, sharing and finishing.
     */
    protected CyvoZoBaseActivity hostActivity;
    protected View rootView;
    /**
     * Found in initViews, so it is null before that or when the fragment was detached at that
     * point.
     */
    protected ViewGroup roomView;

    protected RoomChatView chatView;
    protected RoomAccountView accountView;
    protected RoomGuardView guardView;
    protected RoomUsersView usersView;

    protected TextView infoTextView;
    /**
     * These are looked up in initViews: the like delegate inside roomView, the gift delegate in
     * this layout and the full-screen one in the activity's layout. Each stays null when its id is
     * not found.
     */
    protected CommercialDelegate roomCommercialDelegate;
    protected CommercialDelegate fullScreenCommercialDelegate;
    protected CommercialDelegate likeDelegate;

    protected View finishView = null;

    /**
     * The four share handlers are built in onCreate around this fragment, and setRole forwards a
     * role to each one.
     */
    protected WeiboShareHandler roomPresenter = null;
    protected WeChatShareHandler messagePresenter = null;
    protected QqShareHandler livePresenter = null;
    protected QzoneShareHandler statePresenter = null;
    /**
     * Current room. It may be set before onActivityCreated to trigger enterRoom, restored from
     * saved state, or replaced by enterRoom and applyLiveModel.
     */
    public LiveModel liveModel = null;

    /**
     * Copied from liveModel by applyLiveModel and shared with RoomManager and usersState.
     */
    protected UserModel creator = null;
    protected RoomUsersView.RoomUsersModel usersState = new RoomUsersView.RoomUsersModel();
    /**
     * 封面地址
     */
    protected String fallbackImage = "";
    /**
     * 快速进房标记
     */
    private boolean isLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hostActivity and the share handlers exist before any view does, so later lifecycle calls
        // can use them.
        initPresenters((RoomBaseActivity) getActivity());
        // Called with no model, no city is found. If switch info is already cached, nothing is
        // posted; otherwise this only starts the load, so the info can be cached by the time
        // enterRoom repeats the check.
        updateSameCityWhiteNames((LiveModel) null);
    }

    private void initPresenters(RoomBaseActivity activity) {
        hostActivity = activity;

        roomPresenter = new WeiboShareHandler(this);
        messagePresenter = new WeChatShareHandler(this);
        livePresenter = new QqShareHandler(this);
        statePresenter = new QzoneShareHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against
        // container. initViews searches this rootView.
        rootView = inflater.inflate(getLayoutId3(), null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The model comes from the "live_info" parcelable only when state was saved and holds it;
        // otherwise a liveModel set beforehand is used.
        if (savedInstanceState != null) {
            LiveParcelableParam liveParam = savedInstanceState.getParcelable("live_info");
            if (liveParam != null) {
                liveModel = liveParam.toLiveModel();
            }
        }
        if (liveModel != null) {
            // The entry source is the name of RoomManager's from field.
            enterRoom(liveModel, RoomManager.ins().from.getName());
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void onPreEnterRoom() {

    }

    protected void onPostEnterRoom() {

    }

    /**
     * Entry sequence: store the model, mark the room active, reset shareCount, show a toast on a
     * mobile network, bind views and run the entry hook, then do the city check, onRoomModelSet
     * and the privilege request.
     */
    protected void enterRoom(LiveModel liveModel, String enterFrom) {
        this.liveModel = liveModel;
        markInRoom();
        this.enterFrom = enterFrom;
        shareCount = 0;
        if (Network.isMobileType(AppConfig2.appContext)) {
            ToastUtils.show(ResourceUtils.getString(R.string.room_live_net_2g));
        }
        // An OutOfMemoryError while building views returns early. It skips the city broadcast,
        // onRoomModelSet and the privilege request, although markInRoom has already run.
        try {
            initViews();
            if (isLoaded) {
                onEnterRoomFast();
            } else {
                onEnterRoomDefault();
            }
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
            return;
        }

        // Repeats the city check from onCreate, now with this room's creator location or city.
        this.updateSameCityWhiteNames(liveModel);
        onRoomModelSet(liveModel);
        requestJoinPrivileges("join_room", liveModel);
    }

    /**
     * Hook for subclasses. It runs after the views are bound and the city check is done.
     */
    public void onRoomModelSet(LiveModel liveModel){

    }

    protected void markInRoom() {
        RoomManager.ins().setInRoom();
    }


    // 请求进房间获得特权类型
    private void requestJoinPrivileges(final String requestType, LiveModel liveModel) {
        if (liveModel == null || liveModel.creator == null) return;
        // The filter passes a response only when it succeeded and its inner data list is non-null
        // and non-empty, so onNext always gets at least one entry. Errors are only printed.
        LiveNetManager.fetchJoinRoomPrivilege(requestType, liveModel)
                .filter(new Func1<ObjectResponse<JoinRoomPrivilegeModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<JoinRoomPrivilegeModel> response) {

                        if (response == null) return false;

                        if (response.success && response.getData() != null) {

                            return response.getData().getData() != null && !response.getData().getData().isEmpty();
                        }

                        return false;
                    }
                }).subscribe(new Subscriber<ObjectResponse<JoinRoomPrivilegeModel>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                ThrowableExtension.printStackTrace(throwable);
            }

            @Override
            public void onNext(ObjectResponse<JoinRoomPrivilegeModel> response) {
                onPrivilegesLoaded(response);
            }

            private void onPrivilegesLoaded(ObjectResponse<JoinRoomPrivilegeModel> response) {
                // The filter already ensured that getData and its list are non-null.
                List<JoinRoomPrivilegeModel.DataBean> privilegeModels = response.getData().getData();
                for (int i = 0; i < privilegeModels.size(); i++) {
                    if (privilegeModels.get(i) == null) continue;

                    int uid = privilegeModels.get(i).getUid();

                    // The field takes every entry's privilege before the uid check. With entries
                    // for uids 5 then 9 it ends holding uid 9's value, and only the entry whose
                    // uid matches the current user reaches chatView.
                    LiveBaseRoomFragment.this.privilegeModel = privilegeModels.get(i).getPrivilege_info();


                    if (uid == UserManager.getInstance().getUid()) {
                        if (chatView != null) {
                            chatView.setPrivilegeModel(LiveBaseRoomFragment.this.privilegeModel);
                        }
                    }

                }
            }
        });
    }

    /**
     * Broadcasts the same-city switch info for this room's city. With no cached switch info it
     * only starts a load and posts nothing on this call.
     */
    protected void updateSameCityWhiteNames(LiveModel liveModel) {
        SwitchInfoModel switchInfoModel = SameCitySwitchManager.getInstance().getSwitchInfo();
        if (switchInfoModel == null) {
            SameCitySwitchManager.getInstance().loadSwitchInfo();
        } else {
            String locationCity = "";
            if (liveModel != null) {
                locationCity = liveModel.city;
                // The creator's location wins when non-empty: a city "A" with creator location "B"
                // gives "B". An empty result, including a null model, posts nothing and leaves
                // usersView unchanged.
                if (liveModel.creator != null && !TextUtils.isEmpty(liveModel.creator.location)) {
                    locationCity = liveModel.creator.location;
                }
            }

            if (!TextUtils.isEmpty(locationCity)) {
                SwitchInfoLocation switchInfoLocation = new SwitchInfoLocation(switchInfoModel, locationCity);
                EventBus.getDefault().post(switchInfoLocation);
                if (usersView != null) {
                    usersView.setSameCityWhiteNames(switchInfoModel);
                }
            }
        }
    }

    /**
     * Entry hook run by enterRoom when isLoaded is false.
     */
    public void onEnterRoomDefault() {

    }

    /**
     * Entry hook run by enterRoom when isLoaded is true.
     */
    public void onEnterRoomFast() {

    }

    /**
     * Called from applyLiveModel after usersView has the model and before the delegates get their
     * users.
     */
    protected abstract void bindRoomModel(LiveModel liveModel);

    protected void initViews() {
        // When detached, this returns before any lookup, and roomView and the delegates keep their
        // previous values.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        roomView = (ViewGroup) rootView.findViewById(R.id.room_view);
        // The like view is searched inside roomView, the gift delegate in the whole layout and the
        // full-screen delegate in the activity.
        likeDelegate = (CommercialDelegate) roomView.findViewById(R.id.like_view);
        roomCommercialDelegate = (CommercialDelegate) rootView.findViewById(R.id.room_commercial_delegate);
        fullScreenCommercialDelegate = (CommercialDelegate) getActivity().findViewById(R.id.full_screen_commerical_delegate);
        guardView = (RoomGuardView) rootView.findViewById(R.id.guard_count_container);

        if (roomView != null) {
            // Clicks on the room background go to this fragment's onClick, and the screen stays on
            // while roomView is shown.
            roomView.setDrawingCacheEnabled(true);
            roomView.setOnClickListener(this);
            roomView.setKeepScreenOn(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (liveModel != null) {
            // Each resume builds a fresh queue for the live id and binds all three delegates to
            // it, so they share one queue. The channel tag is multiLoopTag for multi rooms with
            // the new UI, singleLoopTag for other multi rooms and defaultChannelTag otherwise.
            CommercialQueueManager commercialQueueManager = new CommercialQueueManager();
            commercialQueueManager.setLiveId(liveModel.id);
            CommercialDelegate delegate = buildLikeDelegate(commercialQueueManager, liveModel);
            if (delegate != null) {
                delegate.attach();
            }

            CommercialDelegate delegate2 = buildCommercialDelegate(commercialQueueManager, liveModel);
            if (delegate2 != null) {
                delegate2.attach();
            }

            CommercialDelegate delegate3 = buildFullScreenDelegate(commercialQueueManager, liveModel);
            if (delegate3 != null) {
                delegate3.attach();
            }
        }
        // Resume also runs without a model, for delegates bound earlier.
        if (roomCommercialDelegate != null) {
            roomCommercialDelegate.resume();
        }
        if (fullScreenCommercialDelegate != null) {
            fullScreenCommercialDelegate.resume();
        }
        if (likeDelegate != null) {
            likeDelegate.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: the delegates are paused but not stopped, so a later resume continues
        // them.
        if (roomCommercialDelegate != null) {
            roomCommercialDelegate.pause();
        }
        if (fullScreenCommercialDelegate != null) {
            fullScreenCommercialDelegate.pause();
        }
        if (likeDelegate != null) {
            likeDelegate.pause();
        }
    }

    /**
     * The creator gets MyRoomUserInfoDialog through isInteractive and everyone else gets
     * RoomUserInfoDialog. The host flag and user data are set only when a model exists, with the
     * model's live_type as the object type.
     */
    private void showUserInfoDialog(UserModel msg, boolean hideReply, boolean isHost) {
        if (null == msg || getActivity() == null) {
            return;
        }
        RoomUserInfoBaseDialog dialog = null;
        if (isInteractive()) {
            dialog = new MyRoomUserInfoDialog(getActivity());
        } else {
            dialog = new RoomUserInfoDialog(getActivity());
        }
        String obj_type = "";
        if (liveModel != null) {
            obj_type = liveModel.live_type;
        }
        if (liveModel != null) {
            dialog.setHost(isHost);
            dialog.setData2(msg, true, null, obj_type);
        }
        if (chatView != null) {
            dialog.setPrivateChatListener(chatView);
        }
        // The dialog goes through MessageDispatcher before it is shown, so handlers for that
        // message can act on it first.
        MessageDispatcher.getInstance().dispatch(3036, 0, 0, dialog);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the three delegates and releases any record share dialog still referenced.
        if (roomCommercialDelegate != null) {
            roomCommercialDelegate.stop();
        }
        if (fullScreenCommercialDelegate != null) {
            fullScreenCommercialDelegate.stop();
        }
        if (likeDelegate != null) {
            likeDelegate.stop();
        }

        if (recordShareDialog != null) {
            recordShareDialog.release();
        }
    }

    protected void showQuitDialog() {

        if (getActivity() == null) return;
        // Uses the leave wording when hosted by RoomBaseActivity and the quit wording otherwise.
        // The right button closes the room through onRoomClosed, and the left button only
        // dismisses.
        String tipStr = ResourceUtils.getString(R.string.room_live_tip_quit);
        if (getActivity() instanceof RoomBaseActivity) {
            tipStr = ResourceUtils.getString(R.string.room_live_tip_leave);
        }

        InkeDialogTwoButton dialog = InkeDialogTwoButton.newInstance(hostActivity);
        dialog.hideTitle();
        dialog.setContent(tipStr);
        dialog.setOnBtnClickListener(new InkeDialogTwoButton.ButtonListener() {
            @Override
            public void onRightBtnClicked(InkeDialogTwoButton dlg) {
                dlg.dismiss();
                onRoomClosed();
            }

            @Override
            public void onLeftBtnClicked(InkeDialogTwoButton dlg) {
                dlg.dismiss();
            }
        });

        // Rechecks attachment just before showing, since the dialog was built from hostActivity.
        if (getActivity() != null) {
            dialog.show();
        }
    }

    @Override
    public void onRoomClosed() {
        if (roomView != null) {
            hideKeyboard(hostActivity, roomView.getWindowToken());
        }
        // Order: hide the keyboard while roomView still has a window token, release room state and
        // send the leave message, then finish the host.
        onRoomExit3();
        finishActivity();
    }

    /**
     * Stops the delegates and clears the timer and red-packet state. It then tells the socket the
     * room type and whether live_type equals "public", clears the admin flag and finally runs
     * onExitHook.
     */
    public void onRoomExit3() {
        releaseRoomResources();
        boolean isPublic = liveModel != null && TextUtils.equals(liveModel.live_type, "public");
        RoomSocketSender.leaveRoom(getRoomType(), isPublic);
        ManagerProvider.getAdminManager().setManager(false);
        onExitHook();
    }

    protected void releaseRoomResources() {
        releaseDelegates();
        RoomMsgTimerManager.getInstance().release();
        RoomRedPacketManager.getInstance().clear();
    }

    protected abstract String getRoomType();

    private void finishActivity() {
        hostActivity.finish();
    }

    public void onExitHook() {
    }



    @Override
    public void showWarning(String enter) {
        // Each share method does nothing without a model. Otherwise it passes the creator's nick
        // and portrait, the room name and the share address to a ShareDispatcher channel, with
        // enter as the source. liveModel.creator must be non-null here, since only the model is
        // checked.
        if (liveModel != null) {
            ShareDispatcher.shareToWeixinFriends(hostActivity, liveModel.creator.nick, liveModel.name, liveModel.creator.getPortrait(), liveModel.share_addr, liveModel, enter);
        }
    }

    @Override
    public void showError(String enter) {
        if (liveModel != null) {
            ShareDispatcher.shareToWeixinMoments(hostActivity, liveModel.creator.nick, liveModel.name, liveModel.creator.getPortrait()
                    , liveModel.share_addr, liveModel, enter);
        }
    }

    @Override
    public void showInfo(String enter) {
        if (liveModel != null) {
            // The QQ-style channels take the host RoomBaseActivity's shareListener for the result.
            ShareDispatcher.shareToQq(hostActivity, false, liveModel.creator.nick, liveModel.name,
                    liveModel.share_addr, liveModel.creator.getPortrait(), ((RoomBaseActivity) hostActivity).shareListener, liveModel, enter);
        }
    }

    @Override
    public void showHint(String enter) {
        if (liveModel != null) {
            ShareDispatcher.shareToQzone(hostActivity, false, liveModel.creator.nick, liveModel.name,
                    liveModel.share_addr, liveModel.creator.getPortrait(), ((RoomBaseActivity) hostActivity).shareListener, liveModel, enter);
        }
    }

    @Override
    public void showToast(String shareFrom) {
        if (liveModel != null) {
            // This channel takes the host activity's SSO handler and no listener.
            ShareDispatcher.shareToWeibo(hostActivity, ((RoomBaseActivity) hostActivity).getSsoHandler()
                    , liveModel.creator.nick, liveModel.name,
                    liveModel.share_addr, liveModel.creator.getPortrait(), null, false, liveModel, shareFrom);
        }
    }

    /**
     * 添加点赞爱心
     */
    protected void sendLikeHeart() {
        // Returns while the host is not active.
        if (!hostActivity.mActiveFlag) {
            return;
        }

        // While likes are allowed, this posts a local LikeMessage with a random resource id and
        // the heart colour's RGB, or null when no colour is set. It then sends the like over the
        // socket with the same id and the isFirstHeart flag.
        int resourceId = LikeResourceManager.getInstance().getRandomResourceId();
        if (!RoomManager.ins().isForbidLike) {
            if (RoomManager.ins().heartColor != null) {
                EventBus.getDefault().post(new LikeMessage(2, resourceId, RoomManager.ins().heartColor.getRgb()));
            } else {
                EventBus.getDefault().post(new LikeMessage(2, resourceId, null));
            }
            RoomSocketSender.sendLike(RoomManager.ins().heartColor, isFirstHeart, resourceId);
            // The first-heart flag clears only after a like sent with a colour, so colourless
            // likes keep reporting it as first.
            if (RoomManager.ins().heartColor != null && isFirstHeart) {
                isFirstHeart = false;
            }
        }
    }

    /**
     * 房间信息获取后更新创建者、礼物区域高度和守护信息
     */
    protected void applyLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
        // The net height is 110dp for multi-live rooms and 150dp otherwise, because the
        // isMultiLive branch runs after the new-UI check. A room with the new UI that is not
        // multi-live ends at 150dp. The value is in pixels from getDimension.
        if (liveModel != null && liveModel.isMultiWithNewUi()) {
            setCommercialHeight((int) ResourceUtils.getContext().getResources().getDimension(R.dimen.dimens_dip_110));
        }
        if (liveModel != null && liveModel.isMultiLive()) {
            setCommercialHeight((int) ResourceUtils.getContext().getResources().getDimension(R.dimen.dimens_dip_110));
        } else {
            setCommercialHeight((int) ResourceUtils.getContext().getResources().getDimension(R.dimen.dimens_dip_150));
        }
        // RoomManager receives the same model and creator instances, so other room components read
        // what this fragment holds.
        RoomManager.ins().currentLive = this.liveModel;
        if (this.liveModel != null) {
            creator = this.liveModel.creator;
            RoomManager.ins().creator = creator;
        }
        if (liveModel != null && liveModel.isMultiWithNewUi()) {
            setCommercialHeight((int) ResourceUtils.getContext().getResources().getDimension(R.dimen.dimens_dip_110));
        }
        if (liveModel != null && liveModel.isMultiLive()) {
            setCommercialHeight((int) ResourceUtils.getContext().getResources().getDimension(R.dimen.dimens_dip_110));
        } else {
            setCommercialHeight((int) ResourceUtils.getContext().getResources().getDimension(R.dimen.dimens_dip_150));
        }
        // Marks in RoomManager that room info has arrived.
        RoomManager.ins().roominfoGetted = true;
        usersState.creator = creator;
        // usersView must be assigned by this point, since it is used without a null check.
        usersView.setCreator(creator);
        // The fallback is used only when it is non-empty and the model has no image of its own.
        if (!TextUtils.isEmpty(fallbackImage) && this.liveModel != null && TextUtils.isEmpty(this.liveModel.image)) {
            this.liveModel.image = fallbackImage;
        }
        usersView.setLiveModel(liveModel);
        bindRoomModel(liveModel);
        UserModel userModel = UserManager.getInstance().getCurrentUser();
        // The delegates get the creator and the current user only after bindRoomModel.
        updateDelegates(creator, userModel);
        // Guard data loads only when both the creator and the model are present.
        if (creator != null && this.liveModel != null) {
            guardView.setData(creator.id, this.liveModel.id, GuardTrackLogger.getLiveType(this.liveModel));
            guardView.loadGuardStar(creator.id);
        }
    }

    /**
     * Layout inflated in onCreateView; initViews looks up room_view and the delegate ids in it.
     */
    protected abstract int getLayoutId3();

    /**
     * Each builder binds its delegate to the shared queue, live id, creator, current user and
     * room-kind channel tag, then adds its own parts. It returns null when the delegate was not
     * found.
     */
    private CommercialDelegate buildFullScreenDelegate(CommercialQueueManager commercialQueueManager, LiveModel liveModel) {
        return fullScreenCommercialDelegate == null ? null : fullScreenCommercialDelegate.bind(commercialQueueManager, liveModel.id, liveModel.creator, UserManager.getInstance().getCurrentUser(), liveModel.isMultiWithNewUi() ? ContinueGiftPresenter.multiLoopTag : liveModel.isMultiLive() ? ContinueGiftPresenter.singleLoopTag : ContinueGiftPresenter.defaultChannelTag).addCornerView();
    }

    public CommercialDelegate buildCommercialDelegate(CommercialQueueManager commercialQueueManager, LiveModel liveModel) {
        // The left enter effect is offset by -102dp converted to pixels for the current density.
        return roomCommercialDelegate == null ? null : roomCommercialDelegate.bind(commercialQueueManager, liveModel.id, liveModel.creator, UserManager.getInstance().getCurrentUser(), liveModel.isMultiWithNewUi() ? ContinueGiftPresenter.multiLoopTag : liveModel.isMultiLive() ? ContinueGiftPresenter.singleLoopTag : ContinueGiftPresenter.defaultChannelTag).addEnterEffect().addLeftEnterEffect(DensityUtils.dip2px(ResourceUtils.getContext(), -102.0f)).addBarrageBottom();
    }

    private CommercialDelegate buildLikeDelegate(CommercialQueueManager commercialQueueManager, LiveModel liveModel) {
        return likeDelegate == null ? null : likeDelegate.bind(commercialQueueManager, liveModel.id, liveModel.creator, UserManager.getInstance().getCurrentUser(), liveModel.isMultiWithNewUi() ? ContinueGiftPresenter.multiLoopTag : liveModel.isMultiLive() ? ContinueGiftPresenter.singleLoopTag : ContinueGiftPresenter.defaultChannelTag).addGiftView();
    }

    /**
     * Adds 20 to the given pixel height, so 300 gives a bottom margin of 320. It does nothing
     * before the gift delegate is found.
     */
    protected void setCommercialHeight(int height) {
        if (roomCommercialDelegate != null) {
            roomCommercialDelegate.setBottomMargin(height + 20);
        }
    }

    /**
     * 发消息
     */
    protected void dispatchPublicMessage(PublicMessage msg) {
        // Null messages are dropped.
        if (msg != null) {
            // 真正分享了
            if (msg.type == 33 && !StringUtils.isEmpty(msg.msgFrom) && "share".equals(msg.msgFrom)) {
                shareCount = msg.mMsgFromShareCount;
            }
            // A type 15 message is dropped when usersView reports the creator as followed or
            // FollowDataManager has the creator's id followed. Every other message is posted on
            // EventBus inside a PublicMessageWrapper.
            if (msg.type == 15 && (usersView != null && usersView.isFollowed() || (liveModel != null && liveModel.creator != null) && FollowDataManager.getInstance().getFollowState(liveModel.creator.id))) {

            } else {
                EventBus.getDefault().post(new PublicMessageWrapper(msg));
            }
        }
    }

    /**
     * EventBus delivers this on the main thread. A visitor is sent to login from "LIVE_ROOM"
     * instead of seeing the user card.
     */
    public void onEventMainThread(UserEvent event) {
        if (event != null) {
            if (UserManager.getInstance().isVisitor()) {
                ServiceCenter.get(LoginService.class).openLoginFrom(getContext(), "LIVE_ROOM");
            } else {
                showUserInfoDialog(event.userModel, event.hideReply, event.host);
            }
        }
    }

    /**
     * A privilege for the current user goes to chatView, which must be non-null then. A guard
     * relation with is_guard 1 hides the follow control without animation, for any uid.
     */
    public void onEventMainThread(UpdatePrivilegeInfo event) {
        if (event != null) {
            int uid = event.getUid();
            PrivilegeModel privilegeModel = event.getPrivilege_info();
            if (privilegeModel != null) {

                if (uid == UserManager.getInstance().getUid()) {
                    chatView.setPrivilegeModel(privilegeModel);
                }

                GuardRelation guardRelation = privilegeModel.getGuard_relation();
                if (guardRelation != null && guardRelation.getIs_guard() == 1 && usersView != null) {
                    usersView.setFollowGoneWithoutAnim();
                }
            }
        }
    }

    @Override
    public void onTimerPeriod() {

    }

    @Override
    public void hideBanner() {

    }

    @Override
    public void showBanner() {

    }

    @Override
    public boolean isCommentEnabled() {
        return false;
    }

    @Override
    public String getLiveId() {
        return "";
    }

    @Override
    public void showMessage(String anchorId) {

    }

    @Override
    public LiveModel getLiveModel() {
        return liveModel;
    }

    @Override
    public boolean isRoomMuted() {
        return false;
    }

    @Override
    public void onRoomExit() {

    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void setStatus(int status) {
        DMGT.openOtherUserHome((Context) hostActivity, status);
    }

    @Override
    public void onPrivateChat(UserModel user) {
        // Records a track event from the live user card. It then opens the chat dialog tagged
        // "live" for RoomBaseFragment instances and "record" for every other subclass.
        if (user != null) {
            TrackMessEnter messEnter = new TrackMessEnter();
            messEnter.obj_uid = String.valueOf(user.id);
            messEnter.enter = "live_user_card";
            Trackers.sendTrackData(messEnter);
            if (this instanceof RoomBaseFragment){
                DMGT.showChatRoomDialog(this.hostActivity, user, 1, false, "", "mess"
                        , "live");
            }else {
                DMGT.showChatRoomDialog(this.hostActivity, user, 1, false, "", "mess"
                        , "record");
            }
        }

    }

    @Override
    public void onReply(UserModel anchorId) {

    }

    @Override
    public void dismissDialog() {

    }

    /**
     * The role goes to whichever share handlers exist.
     */
    public void setRole(String role) {
        if (roomPresenter != null) {
            roomPresenter.setRole(role);
        }
        if (messagePresenter != null) {
            messagePresenter.setRole(role);
        }
        if (livePresenter != null) {
            livePresenter.setRole(role);
        }
        if (statePresenter != null) {
            statePresenter.setRole(role);
        }
    }

    @Override
    public void showTask(LiveAdsListEntity.TasksBean tasksBean) {

    }

    @Override
    public void refreshAds() {

    }

    @Override
    public boolean isInteractive() {
        // True only for the room creator; it selects which user-info dialog is shown.
        return RoomManager.isCreator();
    }

    /**
     * Holds the last record share dialog until hideLoadingView dismisses it or onDestroy releases
     * it.
     */
    private RoomRecordShareDialog recordShareDialog;

    public void showRecordShareDialog(Activity activity, LiveModel model, String effectUrl, String audioUrl, RecordShareEntity entity) {
        if (activity != null) {
            // A new dialog replaces the field even when model is null, but it is shown only with a
            // model. A failure in show is printed, not rethrown.
            recordShareDialog = new RoomRecordShareDialog(activity, effectUrl, audioUrl, entity);
            if (model != null) {
                recordShareDialog.setLiveModel(model);
                try {
                    recordShareDialog.show();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    @Override
    public void hideLoadingView() {
        if (recordShareDialog != null) {
            recordShareDialog.dismiss();
            recordShareDialog = null;
        }
    }

    @Override
    public Handler getHandler() {
        return mainHandler;
    }

    @Override
    public Activity getActivity2() {
        return getActivity();
    }

    @Override
    public View getRootView() {
        return getView();
    }


    /**
     * Created with the looper of the thread that builds the fragment, normally the main thread.
     */
    public Handler mainHandler = new Handler();
    /**
     * Stays true until a like with a colour set has been sent; it is passed with every like.
     */
    private boolean isFirstHeart = true;

    public void updateDelegates(UserModel creator, UserModel user) {
        if (roomCommercialDelegate != null) {
            roomCommercialDelegate.updateUsers(creator, user);
        }
        if (fullScreenCommercialDelegate != null) {
            fullScreenCommercialDelegate.updateUsers(creator, user);
        }
        if (likeDelegate != null) {
            likeDelegate.updateUsers(creator, user);
        }
    }

    private void releaseDelegates() {
        // Stops the delegates without clearing the fields, so onPause, onResume and onDestroy
        // still reach them afterwards.
        if (roomCommercialDelegate != null) {
            roomCommercialDelegate.stop();
        }
        if (fullScreenCommercialDelegate != null) {
            fullScreenCommercialDelegate.stop();
        }
        if (likeDelegate != null) {
            likeDelegate.stop();
        }
    }
}
