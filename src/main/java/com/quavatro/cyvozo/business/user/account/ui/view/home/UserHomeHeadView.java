/*
 * Builds the header of a user's profile page: the live banner, the relation-room entry, level and
 * VIP badges, the special number, the distance or online status, and the management and more-menu
 * entries. setData stores the user and starts several network requests. Their callbacks fill
 * shared fields (liveNowPublish, channelLive, address, reportReasonModel) and switch views between
 * visible and gone. The click handlers read those fields later, so what a click does depends on
 * which responses have arrived. Each request's Subscription goes into the inherited subscriptions,
 * and EventBus registration follows window attach and detach.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.home;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.cyvozo.gift.enterroom.manager.EnterRoomResManager;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.room.entity.ReportReasonModel;
import com.quavatro.cyvozo.business.room.entity.live.ChannelLiveModel;
import com.quavatro.cyvozo.business.room.entity.live.ChannelPlayModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveNowPublishModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveNowPublishResultModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveOperAuthResultModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.popup.MoreView;
import com.quavatro.cyvozo.business.user.account.model.DistanceInfo;
import com.quavatro.cyvozo.business.user.account.model.PrivateManager;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.portrait.RelationChangeListener;
import com.quavatro.cyvozo.business.user.account.ui.widget.IkLiveLevelView;
import com.quavatro.cyvozo.common.functional.IterableOps;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.event.LiveNowPublishEvent;
import com.quavatro.cyvozo.mechanism.event.StateEvent;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackShareClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUcEdit;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUcOnline;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUcVipIcon;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.quavatro.cyvozo.user.room.model.entity.UserRelationRoomModel;
import com.rey.material.app.BottomSheetDialog;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Several of these fields start empty or null and are filled only by asynchronous callbacks, so
 * every reader checks them before use.
 */
public class UserHomeHeadView extends UserHomeHeadBaseView {
    private String sourceFrom;
    private TextView manageInUserView;
    private FrameLayout levelContainer;

    /**
     * Holds the management page address from the operator-auth response; while it is empty the
     * manage entry stays hidden and not clickable.
     */
    private String address = "";
    /**
     * Set by setData; the share, portrait, manage and more-menu paths read the inherited
     * currentUser instead, while the fans, followings, copy-id and profile-edit paths use this
     * field.
     */
    private UserModel user = null;
    /**
     * Stays null until a live-now response arrives; showMoreMenu and onRelationChanged read it to
     * decide creator status and which room to enter.
     */
    private LiveNowPublishModel liveNowPublish = null;
    /**
     * Seeded from setData's hasLaHei flag and later flipped by StateEvent; it is passed to the
     * more menu when that menu opens.
     */
    private boolean hasBlacklist;
    private Context context;
    private TextView distanceActiveView;
    private ImageView vipIcon;
    private ImageView statusIcon;
    private RelationChangeListener relationChangedListener;
    private ReportReasonModel reportReasonModel;
    protected String reportLinkUrl;

    /**
     * First entry of the channel-play live list; used to enter a channel room only for users whose
     * rank_veri is 92.
     */
    private ChannelLiveModel channelLive = null;

    /**
     * Replaced only when setRelationRoomView gets data that is in a room; a later null or
     * not-in-room call hides the container but keeps the old value.
     */
    UserRelationRoomModel.UserRelationRoomData relationRoomData;

    public UserHomeHeadView(Context context) {
        super(context);
    }

    public UserHomeHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The tag is passed to the share screen; if it is still empty when initViews runs, initViews
     * sets it to "otheruc".
     */
    public void setInfo(String soucreFrom) {
        this.sourceFrom = soucreFrom;
    }

    /**
     * new Handler() binds to the Looper of the constructing thread, normally the main thread, so
     * the delayed banner updates posted in setLiveNowPublish run there.
     */
    private Handler handler = new Handler();

    /**
     * For another user's profile this opens the more menu. Otherwise (own profile or no user yet)
     * it tries profile edit and always sends the edit track event, even when openProfileEdit does
     * nothing because user is null.
     */
    public View.OnClickListener moreClickListener = v -> {
        if (user != null && user.id != UserManager.ins().getUid()) {
            showMoreMenu();
        } else {
            openProfileEdit();
            TrackUcEdit trackUcEdit = new TrackUcEdit();
            trackUcEdit.enter = "edit";
            Trackers.sendTrackData(trackUcEdit);
        }
    };

    public View.OnClickListener shareClickListener = v -> {
        TrackShareClick trackShareClick = new TrackShareClick();
        // Without a current user the track event goes out with no obj_uid, and the share is still
        // opened with a null user.
        if (currentUser != null) {
            trackShareClick.obj_uid = "" + currentUser.id;
        }
        trackShareClick.live_type = "user_profile";
        Trackers.sendTrackData(trackShareClick);
        // The cast requires the view to be inflated with an Activity context; any other context
        // type throws ClassCastException here.
        DMGT.openShare((Activity) getContext(), currentUser, sourceFrom);
    };

    @Override
    protected int getLayoutId() {
        return R.layout.new_other_user_home_head;
    }

    @Override
    protected void initViews() {
        super.initViews();
        context = getContext();
        // Gives the share screen a non-empty source when setInfo was never called or was given an
        // empty value.
        if (StringUtils.isEmpty((CharSequence) sourceFrom)) {
            sourceFrom = "otheruc";
        }
        levelContainer = findViewById(R.id.live_level_container);
        distanceActiveView = (TextView) findViewById(R.id.distance_active_state);
        bgImage = (ImageView) findViewById(R.id.favor);
        bgImage.setOnClickListener(this);
        // The background image starts hidden; nothing in this view makes it visible again.
        bgImage.setVisibility(GONE);

        SimpleDraweeView mIconView = (SimpleDraweeView) this.findViewById(R.id.living_icon);
        // The live badge image is loaded once from a fixed address through the shared image loader
        // with the default disk cache.
        ImageLoader.displayImage(mIconView, "http://img2.example/living_icon.jpg", ImageRequest.CacheChoice.DEFAULT);

        bannerContainer = (RelativeLayout) findViewById(R.id.living_contain);
        bannerContainer.setOnClickListener(this);
        // The live banner starts hidden and is shown only by the channel-play or live-now
        // callbacks.
        bannerContainer.setVisibility(GONE);

        zoomContainer = findViewById(R.id.living_room);
        zoomContainer.setOnClickListener(this);
        // The relation-room entry stays hidden until setRelationRoomView gets data that is in a
        // room.
        zoomContainer.setVisibility(GONE);

        avatarView = findViewById(R.id.iv_living_room_icon);
        extraView = findViewById(R.id.tv_live_room_msg);
        manageInUserView = (TextView) findViewById(R.id.tv_manage_inuser);
        // Hidden and not clickable until the operator-auth callback returns a non-empty address.
        manageInUserView.setVisibility(GONE);
        manageInUserView.setClickable(false);
        manageInUserView.setOnClickListener(this);
        // copyUserId returns a boolean, which the click listener discards; tapping the plain id
        // copies it to the clipboard.
        userIdView.setOnClickListener(this::copyUserId);
        vipIcon = (ImageView) findViewById(R.id.img_vip);
        vipIcon.setOnClickListener(this);
        statusIcon = (ImageView) findViewById(R.id.iv_status);
        // The status icon appears only on one's own profile, after the distance request in
        // initSelfDistanceStatus returns.
        statusIcon.setVisibility(GONE);
    }

    @Override
    public void setData(UserModel user, boolean hasLaHei) {
        // The base class runs first, so the inherited views and currentUser are filled before the
        // requests below start.
        super.setData(user, hasLaHei);
        this.hasBlacklist = hasLaHei;
        this.user = user;
        // Only one banner source is requested per call: channel play when rank_veri is 92,
        // live-now for everyone else. Both callbacks drive the same bannerContainer.
        if (this.user.rank_veri == 92) {
            subscriptions.add(LiveNetManager.requestChannelPlay(channelPlaySubscriber, this.user.id)
                    .subscribe(new DefaultSubscriber("OtherUserHomeHeadView doRefreshChannelPlayRequest()")));
        } else {
            subscriptions.add(LiveNetManager.requestLiveNowPublish(liveNowPublishSubscriber, user.id)
                    .subscribe(new DefaultSubscriber("OtherUserHomeHeadView getLiveNowPublish()")));
        }

        // On one's own profile the distance reply sets the status icon; on someone else's it fills
        // the distance and active-time text.
        if (this.user.id == UserManager.ins().getUid()) {
            initSelfDistanceStatus();
        } else {
            initOtherDistanceStatus();
        }
        // The operator-auth request takes no user id; its reply only decides whether the manage
        // entry is shown.
        subscriptions.add(LiveNetManager.requestOperAuth(operAuthSubscriber).subscribe(new DefaultSubscriber("OtherUserHomeHeadView getOperAuth()")));
        // Loads report reasons now so the more menu can receive them when it opens.
        getReportReasonData();

        setLiveLevel(user);
        setVipIcon(user);
        setGoodId(user);
    }

    private void setGoodId(UserModel user) {
        // With a non-empty good_id the special number replaces the plain id view. Otherwise the
        // number view is hidden and the plain id stays.
        if (user != null && !TextUtils.isEmpty(user.good_id)) {
            numberView.setBeautifulNum(user.good_id, true);
            numberView.setPublisherId(user.id);
            userIdView.setVisibility(GONE);
        } else {
            numberView.setVisibility(GONE);
        }
    }

    private void setVipIcon(UserModel userModel) {
        // With no privilege info or an empty head-line list this returns early and leaves
        // vipIcon's visibility as it was.
        if (userModel.privilege_info == null) {
            return;
        }
        List<PrivilegeModel.DialogInfoBean.HeadLineBean> headLineBeans = userModel.privilege_info.getHead_line();
        if (headLineBeans == null || headLineBeans.isEmpty()) {
            return;
        }
        // Only the first head-line entry is used; its icon key is looked up as a bitmap in
        // EnterRoomResManager.
        PrivilegeModel.DialogInfoBean.HeadLineBean headLineBean = headLineBeans.get(0);
        vipIcon.setVisibility(VISIBLE);
        vipIcon.setImageBitmap(EnterRoomResManager.getInstance().getBitmap(headLineBean.getIcon()));
    }

    private void setLiveLevel(UserModel user) {
        // Clearing first keeps repeated setData calls from stacking level views; a missing level
        // or one of zero or less leaves the container empty.
        levelContainer.removeAllViews();
        if (user.liverank == null || user.liverank.getLevel() <= 0) {
            return;
        }
        IkLiveLevelView ikLiveLevelView = new IkLiveLevelView(getContext());
        ikLiveLevelView.setData(user.liverank.getLevel());
        levelContainer.addView(ikLiveLevelView);
        ikLiveLevelView.setOnClickListener(v -> {
            // The level page address comes from the service config under "ANCHOR_INFO"; if that is
            // null or empty the tap does nothing.
            String live_host_level = ServiceInfoManager.getInstance().getUrl("ANCHOR_INFO");
            if (live_host_level != null && !live_host_level.isEmpty()) {
                WebKitParam webKitParam = new WebKitParam(ResourceUtils.getString(R.string.userhome_my_level), live_host_level);
                webKitParam.setFrom("otheruc");
                InKeWebActivity.openLink(getContext(), webKitParam);
            }

        });
    }

    private void getReportReasonData() {
        // The result is kept only when the response reports success; on failure reportReasonModel
        // keeps its previous value, which may be null when the menu opens.
        subscriptions.add(LiveNetManager.requestReportReason("0")
                .doOnNext(rsp -> {
                    if (rsp != null && rsp.isSuccess()) {
                        reportReasonModel = rsp.getResultEntity();
                    }
                })
                .subscribe(new DefaultSubscriber("OtherUserHomeHeadView getReportReasonData()")));
    }

    @Override
    public void loadRelationNum() {
        // Needs the inherited currentUser; without it no relation counts are requested and
        // relationListener never fires.
        if (currentUser != null) {
            subscriptions.add(UserInfoCtrl
                    .getRelationNum(relationListener, this.currentUser.id)
                    .subscribe(new DefaultSubscriber("OtherUserHomeHeadView requestUserNumRelation()")));
        }
    }

    /**
     * Returns true only when the id string reached the clipboard; a null user or a thrown error,
     * which is logged, gives false.
     */
    protected boolean copyUserId(View v) {
        boolean ret = false;
        if (null != user) {
            try {
                String strId = Integer.toString(user.id);
                CommonUtils.copyToClipboard(getContext(), strId);
                ret = true;
            } catch (Throwable e) {
                Logger.errorThrowable(e, "");
            }
        }
        return ret;
    }


    public void sendVipIconTrack(int pos) {
        TrackUcVipIcon userVipIconTrack = new TrackUcVipIcon();
        // The position is sent as a string; the VIP icon click sends 3.
        userVipIconTrack.pos = pos + "";
        Trackers.sendTrackData(userVipIconTrack);
    }

    @Override
    public void onClick(View v) {
        // Drops a repeated tap on the same view that comes too soon after the last one, so no page
        // or dialog opens twice.
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }

        switch (v.getId()) {
            default:
                break;

            case R.id.user_portrait:
                // The portrait opens profile editing only on one's own profile; on other profiles
                // tapping it does nothing here.
                if (currentUser != null && currentUser.id == UserManager.ins().getUid()) {
                    openProfileEdit();
                }
                break;

            case R.id.btn_fans:
                if (user != null) {
                    DMGT.openRelationList(context, "type_fans", user.id);
                }
                break;

            case R.id.img_vip:
                sendVipIconTrack(3);
                break;

            case R.id.btn_followings:
                if (user != null) {
                    DMGT.openRelationList(context, "type_follows", user.id);
                }
                break;

            case R.id.tv_manage_inuser:
                // Returns instead of breaking, with the same effect, since nothing follows the
                // switch.
                if (currentUser == null) {
                    return;
                }
                // Builds the management page from the address the operator-auth reply supplied,
                // adding from=user and live_uid set to the viewed user's id.
                RequestParams requestParams = new RequestParams(address);
                requestParams.addParam("from", "user");
                requestParams.addParam("live_uid", currentUser.id);
                WebKitParam webKitParam = new WebKitParam(ResourceUtils.getString(R.string.global_manage), requestParams);
                InKeWebActivity.openLink(getContext(), webKitParam);
                break;
            case R.id.living_contain:
                // A banner tap enters the live or channel room chosen in onRelationChanged.
                onRelationChanged();
                break;
            case R.id.living_room:
                // A tap on the relation-room entry goes to onVerifyChanged, which needs
                // relationRoomData.
                onVerifyChanged();
                break;
        }
    }

    /**
     * Public hooks for the owner; onAttachedToWindow checks isRegistered first because greenrobot
     * EventBus throws when the same subscriber registers twice.
     */
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }


    /**
     * isLiveCreator and the live id are known only after a live-now response; before that they are
     * false and "". The dialog opens only when the context is an CyvoZoBaseActivity.
     */
    private void showMoreMenu() {
        boolean isLiveCreator = false;
        String curLiveId = "";
        if (currentUser != null) {
            if (liveNowPublish != null) {
                isLiveCreator = currentUser.id == liveNowPublish.creator;
                curLiveId = liveNowPublish.id;
            }
            if (context != null && context instanceof CyvoZoBaseActivity) {
                CyvoZoBaseActivity activity = (CyvoZoBaseActivity) this.context;
                showMoreDialog(activity, isLiveCreator, hasBlacklist, currentUser.id, curLiveId);
            }
        }
    }

    /**
     * Both cancel and item selection close the sheet. Relation changes made in the menu go to the
     * listener set through setOnRelationChangedListener, which may be null if none was set.
     */
    private void showMoreDialog(Activity context, boolean isLiveCreator, boolean hasBlacklist, int userId, String curLiveId) {
        MoreView moreView = new MoreView(context, isLiveCreator, hasBlacklist, userId, curLiveId);
        moreView.setReportLinkUrl(reportLinkUrl);
        moreView.setReportReasonModel(reportReasonModel);
        // The sheet is built from the context field, not the Activity parameter, though
        // showMoreMenu passes the same object as both.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this.context);
        moreView.setOnItemClickListener(new MoreView.MoreActionListener() {
            @Override
            public void onCancel() {
                bottomSheetDialog.dismiss();
            }

            @Override
            public void onItemSelected(int position) {
                bottomSheetDialog.dismiss();
            }
        });
        moreView.setOnRelationChangedListener(relationChangedListener);
        bottomSheetDialog.setOnDismissListener(dialog -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        // Slide in and slide out each take 300 ms with an accelerate-decelerate curve.
        bottomSheetDialog.contentView(moreView)
                .inDuration(300)
                .outDuration(300)
                .inInterpolator(new AccelerateDecelerateInterpolator())
                .outInterpolator(new AccelerateDecelerateInterpolator())
                .show();
    }

    private void openProfileEdit() {
        // The login check comes first; even when logged in, editing opens only when the loaded
        // user is the current account.
        if (UserManager.ins().checkLogin(getContext())) {
            if (user != null && user.id == UserManager.ins().getUid()) {
                DMGT.openUserInfoEdit(getContext(), "", "otheruc");
            }
        }
    }

    /**
     * Left empty on purpose, so follow counts from the base class are not shown by this view.
     */
    @Override
    protected void setFollowCounts(int num_followings, int num_followers) {

    }


    private HttpCallback<BeanResponse<ChannelPlayModel>> channelPlaySubscriber = new HttpCallback<BeanResponse<ChannelPlayModel>>() {
        @Override
        public void onSuccess(BeanResponse<ChannelPlayModel> rsp) {
            // A null response, missing entity or empty live list hides the banner; otherwise the
            // first live is kept and the banner is shown.
            if (rsp == null || rsp.getResultEntity() == null || CollectionUtils.isEmpty(rsp.getResultEntity().live_list)) {
                bannerContainer.setVisibility(GONE);
                return;
            }
            channelLive = rsp.getResultEntity().live_list.get(0);
            bannerContainer.setVisibility(VISIBLE);
        }

        @Override
        public void onFail(int code, String msg) {
            bannerContainer.setVisibility(GONE);
        }
    };

    private HttpCallback<BeanResponse<LiveNowPublishResultModel>> liveNowPublishSubscriber = new HttpCallback<BeanResponse<LiveNowPublishResultModel>>() {
        @Override
        public void onSuccess(BeanResponse<LiveNowPublishResultModel> rsp) {
            // rsp is used without a null check; a null entity clears the live state and hides the
            // banner.
            LiveNowPublishResultModel rightPublish = rsp.getResultEntity();
            if (rightPublish == null) {
                setLiveNowPublish(null);
            } else {
                // Prefers info over live; if both are null, liveNowPublish becomes null and the
                // event below carries null.
                if (rightPublish.info != null) {
                    liveNowPublish = rightPublish.info;
                } else {
                    liveNowPublish = rightPublish.live;
                }

                LiveNowPublishEvent eventLiveNowPublishModel = new LiveNowPublishEvent();
                eventLiveNowPublishModel.publishModel = liveNowPublish;
                // Other subscribers get the chosen model before the banner is updated.
                EventBus.getDefault().post(eventLiveNowPublishModel);

                setLiveNowPublish(liveNowPublish);
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // A -1 failure leaves the current banner and liveNowPublish as they are; any other
            // failure code clears both.
            if (code != -1) {
                setLiveNowPublish(null);
            }
        }
    };

    private void setLiveNowPublish(LiveNowPublishModel curLiveModel) {
        // The field changes at once, so a menu or click that comes during the delay already sees
        // the new model.
        this.liveNowPublish = curLiveModel;
        if (this.bannerContainer != null) {
            if (curLiveModel != null) {
                // The visibility check runs 150 ms later and reads RoomManager then. For example,
                // pub_stat 1 with isInRoom false shows the banner; pub_stat 0, or being in a room
                // at that moment, hides it.
                handler.postDelayed(() -> {
                    bannerContainer.setVisibility((curLiveModel.pub_stat != 0 && !RoomManager.ins().isInRoom) ? VISIBLE : GONE);
                    if ((curLiveModel.pub_stat != 0 && !RoomManager.ins().isInRoom) && curLiveModel.room_id == 400) {
                        bannerContainer.setVisibility(VISIBLE);
                    }
                }, 150);
            } else {
                // A null model hides the banner at once, with no delay.
                bannerContainer.setVisibility(GONE);
            }
        }
    }


    private HttpCallback<BeanResponse<LiveOperAuthResultModel>> operAuthSubscriber = new HttpCallback<BeanResponse<LiveOperAuthResultModel>>() {
        @Override
        public void onSuccess(BeanResponse<LiveOperAuthResultModel> rsp) {
            LiveOperAuthResultModel operAuth = rsp.getResultEntity();
            // A missing entity or a non-zero dm_error returns early and leaves the manage entry in
            // its current state.
            if (operAuth == null || operAuth.dm_error != 0) {
                return;
            }
            address = operAuth.addr;
            if (!TextUtils.isEmpty(address)) {
                manageInUserView.setVisibility(VISIBLE);
                manageInUserView.setClickable(true);
            } else {
                manageInUserView.setVisibility(GONE);
                manageInUserView.setClickable(false);
            }
        }

        @Override
        public void onFail(int code, String msg) {
            manageInUserView.setVisibility(GONE);
            manageInUserView.setClickable(false);
        }
    };


    private void initSelfDistanceStatus() {
        if (user != null) {
            String longtitude = GeoLocation.getInstance().longitude;
            String latitude = GeoLocation.getInstance().latitude;
            // observeOn moves both the filter and the subscriber onto the main thread, so they may
            // touch the status icon directly.
            Subscription subscribe = PrivateManager.getTargetDistance(String.valueOf(user.id), longtitude, latitude, null).observeOn(AndroidSchedulers.mainThread()).
                    filter(rsp -> {
                        // A reply without info shows the hiding icon, and the filter drops it so
                        // the subscriber below never dereferences a missing info.
                        boolean isFilter = (rsp != null && rsp.getResultEntity() != null && rsp.getResultEntity().info != null);
                        if (!isFilter) {
                            statusIcon.setVisibility(VISIBLE);
                            statusIcon.setImageResource(R.drawable.user_status_hiding);
                        }
                        return isFilter;
                    }).subscribe(rsp -> {
                        try {
                            DistanceInfo info = rsp.getResultEntity().info;
                            int status = info.status;
                            int active = info.is_active;
                            // A status of 0 blanks the distance and an is_active of 0 blanks the
                            // active time; when both are blank the hiding icon is used.
                            String distance = (status == 0) ? "" : info.distance;// 距离
                            String active_time = (active == 0) ? "" : formatActiveTime(info.active_time);//最近活跃时间
                            if (StringUtils.isEmpty((CharSequence) distance) && StringUtils.isEmpty((CharSequence) active_time)) {
                                statusIcon.setImageResource(R.drawable.user_status_hiding);
                            } else {
                                statusIcon.setImageResource(R.drawable.user_status_online);
                            }
                            statusIcon.setVisibility(VISIBLE);
                        } catch (Exception e) {
                            Throwable t = new IllegalArgumentException("getTargetDistance is not illegal,content:" + rsp.getResultEntity().info.toString());
                            CrashReport.postCatchedException(t);
                        }
                    }, IterableOps.reportError("UserHomeHeadView: initSelfStatus"));
            subscriptions.add(subscribe);
        }
    }


    private void initOtherDistanceStatus() {
        if (user != null) {
            String live = GeoLocation.getInstance().longitude;
            String lat = GeoLocation.getInstance().latitude;
            // Same distance request as the self case, but the reply fills the text view instead of
            // the status icon.
            Subscription subscribe = PrivateManager.getTargetDistance(String.valueOf(user.id), live, lat, null).observeOn(AndroidSchedulers.mainThread())
                    .filter(rsp -> {
                        boolean isFilter = (rsp != null && rsp.getResultEntity() != null && rsp.getResultEntity().info != null);
                        if (!isFilter) {
                            // An incomplete reply makes the text INVISIBLE, not GONE, so it keeps
                            // its place in the layout.
                            distanceActiveView.setVisibility(View.INVISIBLE);
                        }
                        return isFilter;
                    })
                    .doOnNext(rsp -> {
                        try {
                            if (rsp.getResultEntity() != null && rsp.getResultEntity().info != null) {
                                DistanceInfo info = rsp.getResultEntity().info;
                                int status = info.status;
                                int active = info.is_active;
                                String distance = (status == 0) ? "" : info.distance;// 距离
                                String active_time = (active == 0) ? "" : formatActiveTime(info.active_time);//最近活跃时间
                                // The separator is added only when both parts are present. For
                                // example, distance D with time T gives "D , T", and D alone gives
                                // "D".
                                String join = !StringUtils.isEmpty((CharSequence) distance) && !StringUtils.isEmpty((CharSequence) active_time) ? " , " : "";
                                if (StringUtils.isEmpty((CharSequence) distance) && StringUtils.isEmpty((CharSequence) active_time)) {
                                    // When both parts are blank a fixed hidden-status string is
                                    // shown instead of empty text.
                                    distanceActiveView.setText(ResourceUtils.getString(R.string.private_distance_active_hide));
                                } else {
                                    distanceActiveView.setText(distance + join + active_time);
                                }
                                distanceActiveView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            Throwable t = new IllegalArgumentException("getTargetDistance is not illegal,content:" + rsp.getResultEntity().info.toString());
                            CrashReport.postCatchedException(t);
                        }
                    })
                    .subscribe(new DefaultSubscriber("OtherUserHomeHeadView initOtherStatus()"));
            subscriptions.add(subscribe);
        }
    }

    /**
     * active_time is taken as epoch seconds. For example, now 10,000,000 s and active_time
     * 9,999,700 give 300 s, which is 5 minutes, so the minute string with "5" is returned. It
     * reads the context field set in initViews, and a non-numeric value throws
     * NumberFormatException to the caller's catch.
     */
    private String formatActiveTime(String active_time) {
        //单位分钟
        long activeTime = (System.currentTimeMillis() / 1000 - Long.parseLong(active_time)) / 60;
        //单位小时
        long activeHour = (activeTime) / 60;
        //单位天
        long activeDay = activeHour / 24;
        String timeDesc;
        if (activeTime < 60) {
            // The assignment inside the condition raises 0 or a negative value (an active time in
            // the future) to 1, so anything up to 3 minutes returns the online string.
            if ((activeTime = activeTime < 1 ? 1 : activeTime) <= 3) {
                timeDesc = context.getResources().getString(R.string.online);
            } else {
                timeDesc = context.getResources().getString(R.string.user_active_time_minute);
                timeDesc = String.format(timeDesc, activeTime + "");
            }
        } else if (activeHour < 24) {
            // Reached at 60 minutes or more. For example, 90 minutes gives activeHour 1, and the
            // hour string gets "1".
            timeDesc = context.getResources().getString(R.string.user_active_time_hour);
            timeDesc = String.format(timeDesc, activeHour + "");
        } else {
            timeDesc = context.getResources().getString(R.string.user_active_time_day);
            // Days are capped at 7. For example, 50 hours gives 2 days, while 10 days is shown as
            // 7.
            activeDay = activeDay > 7 ? 7 : activeDay;
            timeDesc = String.format(timeDesc, activeDay + "");
        }
        return timeDesc;
    }


    /**
     * The listener is read each time the more menu opens, so setting it later still reaches menus
     * opened after that.
     */
    public void setOnRelationChangedListener(RelationChangeListener relationChangedListener) {
        this.relationChangedListener = relationChangedListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paired with the registration in onAttachedToWindow, so a detached header receives no
        // StateEvent.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    public void onEventMainThread(StateEvent defriendEvent) {
        if (defriendEvent != null) {
            // State 3 clears the blacklist flag and state 0 sets it; any other state leaves it
            // unchanged. The new value affects only menus opened afterwards.
            if (defriendEvent.state == 3) {
                hasBlacklist = false;
            } else if (defriendEvent.state == 0) {
                hasBlacklist = true;
            }
        }
    }

    @Override
    void onRelationChanged() {
        // user is dereferenced without a check, so this needs setData to have run. The branch
        // matches the request chosen in setData: channel room for rank_veri 92, otherwise the live
        // id from the live-now reply.
        if (user.rank_veri == 92) {
            DMGT.enterChannelRoom(context, channelLive, "otheruc", 0);
        } else if (liveNowPublish != null) {
            DMGT.enterRoom(context, liveNowPublish.id, "otheruc", 0);
        }
    }

    @Override
    void onRankChanged() {
        // Opens a fixed in-app route with "otheruc" as its source.
        UrlRouter.openLink(context, "blive://pname=rn_favor", "otheruc");
    }

    @Override
    public void onBgChanged() {
        openProfileEdit();
    }

    @Override
    public void onHeadChanged() {
        TrackUcOnline ucOnline = new TrackUcOnline();
        Trackers.sendTrackData(ucOnline);
        DMGT.openOnlineStatus(getContext());
    }

    @Override
    public void onStatusChanged() {
        // Opens the same management page as the tv_manage_inuser click, with the same parameters,
        // but without the fast-click guard.
        if (currentUser != null) {
            com.quavatro.cyvozo.mechanism.http.RequestParams requestParams = new com.quavatro.cyvozo.mechanism.http.RequestParams(address);
            requestParams.addParam("from", "user");
            requestParams.addParam("live_uid", currentUser.id);
            WebKitParam webKitParam = new WebKitParam(ResourceUtils.getString(R.string.global_manage), requestParams);
            InKeWebActivity.openLink(getContext(), webKitParam);
        }
    }

    @Override
    public void onVerifyChanged() {
        if (relationRoomData != null) {
            // Enters the stored relation room with "user_feed" as the source; with no stored data
            // the call does nothing.
            DMGT.enterRelationRoom(getContext(), relationRoomData.live_info, "user_feed");
        }
    }


    @Override
    public void setRelationRoomView(UserRelationRoomModel.UserRelationRoomData data) {
        // Null or not-in-room data hides the entry. Otherwise the data is kept and the room name
        // is shown after a fixed label.
        if (data == null || !data.isInRoom()) {
            zoomContainer.setVisibility(GONE);
        } else {
            relationRoomData = data;
            zoomContainer.setVisibility(VISIBLE);
            extraView.setText("当前正在:" + data.live_info.name);
        }
    }
}
