/*
 * Runs a listener's screen in an audio live room. A LiveModel arrives through initFromBundle or
 * updateLiveModel, and enterRoom then sets up the gift wall, the seats and the cast picture.
 * Depending on the room type, the seats are driven by either a club session or the shared link-mic
 * manager. Gift-wall callbacks throttle each send and add the current receiver and business id
 * before handing the gift to the room socket. Delayed tasks (open timeout, follow hint, room tips,
 * browse history) run on the inherited handler, and leaveRoom, releaseRoom and onDestroy cancel
 * them. Main-thread EventBus events feed hints, toasts and gift receivers, and horizontal swipes
 * on the root view decide the clean-screen state.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvozo.gift.giftwall.config.GiftWallTypes;
import com.cyvozo.gift.giftwall.delegate.GiftWallDelegate;
import com.cyvozo.gift.giftwall.delegate.GiftWallListener;
import com.cyvozo.gift.giftwall.delegate.GiftWallView;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;
import com.cyvozo.gift.giftwall.event.GiftWallRefreshEvent;
import com.cyvozo.gift.giftwall.event.GiftWallTabEvent;
import com.cyvozo.gift.giftwall.pay.PayChargeManager;
import com.cyvozo.gift.livetoast.LiveToastModel;
import com.cyvozo.gift.livetoast.LiveToastView;
import com.cyvozo.gift.roomheart.model.cache.LikeResourceManager;
import com.cyvozo.gift.spine.SpineGiftBuilder;
import com.cyvozo.gift.spine.face.GiftHintQueue;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.audio.audience.ui.view.AudioRoomWithInputView;
import com.quavatro.cyvozo.business.audio.audience.ui.view.AudioRoomWithBottomView;
import com.quavatro.cyvozo.business.audio.club.event.AudioLinkPositionEvent;
import com.quavatro.cyvozo.business.audio.audience.ui.view.InputPanelCallback;
import com.quavatro.cyvozo.business.audio.base.AudioRoomBaseFragment;
import com.quavatro.cyvozo.business.audio.base.ui.AudioRoomBaseOperView;
import com.quavatro.cyvozo.business.audio.castpic.CastPicCardScrollView;
import com.quavatro.cyvozo.business.audio.castpic.CastPicManager;
import com.quavatro.cyvozo.business.room.ui.view.RoomUsersView;
import com.quavatro.cyvozo.business.audio.club.AudioClubCallbacks;
import com.quavatro.cyvozo.business.audio.club.AudioClubManager;
import com.quavatro.cyvozo.business.audio.club.ClubClickHandler;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.audio.club.ClubLinkStatus;
import com.quavatro.cyvozo.business.audio.club.ClubLinkSender;
import com.quavatro.cyvozo.business.audio.link.AudioLinkSender;
import com.quavatro.cyvozo.business.audio.link.linklist.linkuser.AudioLinkUsersView;
import com.quavatro.cyvozo.business.audio.base.ui.AudioRoomLinkUsersView;
import com.quavatro.cyvozo.business.room.model.manager.RoomTimerManager;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.audio.link.AudioUserLinkMicManager;
import com.quavatro.cyvozo.business.audio.link.AudioLinkHelper;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.audio.link.LinkUrlBuilder;
import com.quavatro.cyvozo.business.audio.link.audience.linkbtn.AudioUserLinkNewBtn;
import com.quavatro.cyvozo.business.audio.makefriend.MakeFriendContainerView;
import com.quavatro.cyvozo.business.audio.makefriend.MakeFriendUserLinkEndDialog;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendDestroyEvent;
import com.quavatro.cyvozo.business.audio.share.ShareTracker;
import com.quavatro.cyvozo.business.room.RoomUiConfig;
import com.quavatro.cyvozo.business.room.entity.FollowHintModel;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.RoomTipsModel;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.link.presenter.LinkGiftSelectPresenter;
import com.quavatro.cyvozo.business.room.link.ui.SendGiftSelectView;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveRoomStateManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkViewCallback;
import com.quavatro.cyvozo.business.room.multilives.model.LiveModelHolder;
import com.quavatro.cyvozo.business.room.ui.dialog.RoomTipsDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoManager;
import com.quavatro.cyvozo.business.room.ui.params.ExitRoomEvent;
import com.quavatro.cyvozo.business.room.ui.params.FlagParam;
import com.quavatro.cyvozo.business.room.util.LiveIdentity;
import com.quavatro.cyvozo.business.user.account.browse.BrowseHistoryRepository;
import com.quavatro.cyvozo.business.user.account.model.ChatPhoneBindManager;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserBeautifulModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.LiveOperAuthManager;
import com.quavatro.cyvozo.mechanism.ManagerProvider;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.chatter.ChatBubbleSizer;
import com.quavatro.cyvozo.mechanism.chatter.RoomChatterView;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.NoticeEvent;
import com.quavatro.cyvozo.mechanism.event.ReloadSignal;
import com.quavatro.cyvozo.mechanism.event.ResumeSignal;
import com.quavatro.cyvozo.mechanism.event.SlipEvent;
import com.quavatro.cyvozo.mechanism.event.TypeEvent;
import com.quavatro.cyvozo.mechanism.event.TypeFlagEvent;
import com.quavatro.cyvozo.mechanism.event.UserStateEvent;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.log.LiveTrackReporter;
import com.quavatro.cyvozo.mechanism.log.RoomDurationTimer;
import com.quavatro.cyvozo.mechanism.log.model.PlayerOpenInfoModel;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.charge.ChargeService;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftBox;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRedbagLiveEnter;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.VideoPlayer;
import com.quavatro.meelivevideo.zego.ZegoKeeper;

import java.util.List;

import rx.subscriptions.CompositeSubscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The views and managers call back into the fragment through the interfaces it implements: clicks,
 * gift-wall actions, link start and stop, and room refresh requests.
 */
public class AudioRoomFragment extends AudioRoomBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, GiftWallListener, AudioUserLinkMicManager.SenderListener, MultiLinkViewCallback {
    /**
     * TypeEvent codes this screen posts besides 2 to 5: the gift panel closed (with or without its
     * animation) and the room switched to club mode.
     */
    private static final int TYPE_GIFT_PANEL_HIDDEN_ANIMATED = 6;
    private static final int TYPE_GIFT_PANEL_HIDDEN = 7;
    private static final int TYPE_CLUB_MODE = 8;


    /**
     * Filled by globalLayoutListener after the first layout and 0 before that. The swipe logic
     * compares scroll offsets against 0.6 of screenWidth.
     */
    public int screenWidth;
    public int screenHeight;


    /**
     * Shows the texts of LiveToastModel events. It is found in initViews, so a toast event that
     * arrives before then would reach a null field.
     */
    public LiveToastView liveToastView;

    /**
     * The full-screen gift animation. It pauses with onPause, resumes with onResume, stops when
     * the room switches and is released in onDestroy.
     */
    public SpineGiftBuilder spineView;

    /**
     * True while the root's horizontal scroll sits on the clean side. Each change also sets
     * AudioRoomActivity.isForceLandscape to the same value. canShowFollowHint(true) refuses the
     * follow hint while this is set.
     */
    public boolean isCleanScreen = false;

    /**
     * Assigned only by setVideoPlayer, which ignores club rooms and a null player. playStream and
     * linkUsersListView use this field.
     */
    private VideoPlayer videoPlayer;

    private Button manageButton;
    private ImageView orientationView;

    /**
     * The horizontally scrolling container. Its scrollX, taken at touch-down and again at
     * touch-up, decides whether the screen ends clean.
     */
    private View scrollView;
    private GestureDetector gestureDetector;

    /**
     * createTime is stamped in initFromBundle. streamUrl holds the address now playing, and
     * playStream compares against it so the same address is not restarted. detectFastServer is
     * true when the model's optimal is 0.
     */
    private long createTime = -1L;
    private String streamUrl = null;
    private boolean detectFastServer = false;
    /**
     * The scroll offset at touch-down, recorded by GestureListener2.onDown and read on ACTION_UP
     * and in onScroll.
     */
    private int downScrollX = 0;
    /**
     * startTime opens the link-speed window, which closes at onRoomStop. linkSpeedReported keeps
     * the report to one per window. Both are reset in onViewCreated and in resetStartTime.
     */
    private long startTime = 0L;
    private boolean linkSpeedReported = false;
    /**
     * The latest player-open details from the event bus. logPlayerOpen prefers its fields over the
     * ones passed to it.
     */
    private PlayerOpenInfoModel playerOpenInfo = null;
    /**
     * Lets startEnterTimer arm the open timeout once. enterRoom sets it back to true for every new
     * room.
     */
    private boolean needEnterTimer = true;

    /**
     * The host's number from beautifulMarkListener, passed on to the share dialog. It stays null
     * until the request succeeds.
     */
    private String userLabel;

    /**
     * Each flag allows one scheduling per room. followHintHandled is also set once the host has
     * been followed. leaveRoom and releaseRoom clear both flags.
     */
    private boolean followHintHandled = false;
    private boolean roomTipsHandled = false;

    /**
     * The models kept for the delayed tasks, so followHintTask and roomTipsTask read what the last
     * accepted event carried.
     */
    private FollowHintModel followHintModel;
    private RoomTipsModel roomTipsModel;

    /**
     * Set through setShowSenderName. While true, canShowFollowHint refuses both the hint and the
     * tips.
     */
    private boolean isLandscape = false;

    /**
     * The end-link confirmation built in confirmEndLink. releaseRoomTask dismisses it, and
     * onRoomExit drops the reference.
     */
    private Dialog endLinkDialog;
    /**
     * Read in initViews, so setChannelRoom only takes effect when it is called before the views
     * are built.
     */
    private boolean isChannelRoom;
    /**
     * Hidden while the gift panel, chat panel, bottom panel or share input is open. The close path
     * of each one makes it visible again.
     */
    private AudioUserLinkNewBtn userLinkButton;

    /**
     * Passed unchanged to AudioUserLinkMicManager.initLink. Nothing in this class assigns it, so
     * it keeps its default of 0.
     */
    private int linkSource;

    /**
     * In club rooms it builds the receiver extras for gifts. Outside clubs it is null, so
     * onLikeClick returns before applying any host receiver.
     */
    private LinkGiftSelectPresenter giftSelectPresenter;
    /**
     * Non-null while a club session is open. initLinkController reuses it instead of starting a
     * new session, and releaseRoom clears it.
     */
    private AudioClubManager clubManager;
    /** The four-seat mic row of a plain audio room (the club's eight seats are linkUsersView). */
    private AudioLinkUsersView linkUsersListView;
    /** The seats' page and the cast picture's page beside it; linkUsersListView is its seats. */
    private CastPicCardScrollView castPicView;
    /** The eight seats of a make-friend room, built on its first entry in place of linkUsersListView. */
    private MakeFriendContainerView makeFriendView;
    /** When this room was entered, and from where (enterRoom). */
    private long roomEnterTime;
    private String enterFrom;
    /**
     * Looked up in enterRoom. setLiveTip does nothing until then.
     */
    private TextView titleText;
    /** Between onPause and onResume: no hint or tips are shown. */
    private boolean isBackgrounded = false;

    /**
     * The share input panel. A LiveModelHolder event opens it, and its onDone callback or a back
     * press hides it again.
     */
    AudioRoomWithInputView shareInputView;

    /**
     * Runs after the first layout to measure the screen and place the orientation button, then
     * removes itself.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The width always comes from the screen size. The height comes from the root view's
            // measured height when rootView exists, and from the screen otherwise.
            Point point = DensityUtils.getScreenSize(activity);

            if (rootView != null) {
                screenHeight = AudioRoomFragment.this.rootView.getHeight();
            } else {
                screenHeight = point.y;
            }

            screenWidth = point.x;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) orientationView.getLayoutParams();

            // 16:9 video area centred vertically
            int height = screenWidth * 9 / 16;
            // For example, width 1080 gives a video height of 1080*9/16 = 607 (integer division).
            // With screenHeight 1920 the bottom margin is (1920-607)/2 = 656.
            lp.bottomMargin = (screenHeight - height) / 2;
            lp.rightMargin = 0;

            orientationView.setLayoutParams(lp);
            if (rootView != null) {
                // Removing the listener limits the measurement to one run, so later layouts leave
                // screenWidth, screenHeight and the margin unchanged.
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    };


    /**
     * Posted by the FollowHintModel handler after delayTime seconds. It logs a hint page view with
     * the stay time only when canShowFollowHint(true) refuses. When the hint is allowed, this task
     * does nothing.
     */
    private final Runnable followHintTask = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null || creator == null || followHintModel == null) {
                return;
            }
            // Whole seconds since entry, rounded: 12,600 ms gives 12.6, which rounds to 13.
            int duration = Math.round((System.currentTimeMillis() - roomEnterTime) / 1000.0F);
            if (!canShowFollowHint(true)) {
                LegacyTrackers.sendRoomFollowHintPVLog(
                        duration,
                        getRoomTypeName(),
                        creator.id,
                        "3");
            }
        }
    };


    /**
     * Posted by the RoomTipsModel handler. It shows the tips dialog only if
     * canShowFollowHint(false) allows it, so clean-screen mode does not block the tips.
     */
    private final Runnable roomTipsTask = new Runnable() {
        @Override
        public void run() {
            // Stays empty when there is no live model, and the dialog then gets "".
            String liveId = "";
            if (liveModel != null) {
                liveId = liveModel.id;
            }
            if (canShowFollowHint(false)) {
                FragmentActivity mActivity = getActivity();
                if (mActivity == null) {
                    return;
                }
                RoomTipsDialog tipsDialog = new RoomTipsDialog(mActivity);
                tipsDialog.showTips(liveId, roomTipsModel);
            }
        }
    };

    /**
     * Posted 10 s after the player opens. It saves the host to the browse history.
     */
    private final Runnable browseHistoryTask = new Runnable() {
        @Override
        public void run() {
            // Clears any other pending copy of itself, so a second onPlayerOpened in the meantime
            // does not save twice.
            handler.removeCallbacks(AudioRoomFragment.this.browseHistoryTask);
            if (creator != null) {
                BrowseHistoryRepository.getInstance().syncUserAndSave(creator).subscribe(new DefaultSubscriber("recordBrowseHistory.run()"));
            }
        }
    };

    /**
     * When true, openTimeoutTask ends without logging an open. unlockSide sets it, lockSide and
     * clearSideLock clear it, and releaseRoom resets it.
     */
    private boolean skipOpenTimeout = false;
    private boolean hasReleased = false;

    /**
     * Holds the live-state fetch from initLinkController. onDestroy unsubscribes it, and RxJava
     * then unsubscribes anything added later at once, so late responses are dropped.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Read from the bundle's "is_after_create". sendRoomTrigger consumes it on the first onResume
     * of a room's host.
     */
    private boolean isAfterCreate = false;

    /**
     * When the last accepted gift left. checkGiftInterval compares each new send against it.
     */
    private long lastGiftTime = 0L;
    /**
     * Tears the room down only while the fragment is attached to an activity.
     */
    private Runnable releaseRoomTask = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                // 清理Handler中未执行的任务
                handler.removeCallbacks(followHintTask);
                // Cancelling these first keeps a hint, the tips or a history save from firing into
                // a room that is being left.
                handler.removeCallbacks(roomTipsTask);
                handler.removeCallbacks(browseHistoryTask);
                RoomTimerManager.getInstance().stopTimer();
                de.greenrobot.event.EventBus.getDefault().post(new ReloadSignal());
                de.greenrobot.event.EventBus.getDefault().post(new GiftWallRefreshEvent());
                // The keyboard is hidden before quitRoom, while roomView still has its window
                // token.
                hideKeyboard(activity, roomView.getWindowToken());
                quitRoom();
                ((AudioRoomActivity) activity).onRoomReleased();
                MessageDispatcher.getInstance().dispatch(2088, 0, 0, null);
                if (endLinkDialog != null && endLinkDialog.isShowing()) {
                    endLinkDialog.dismiss();
                    endLinkDialog = null;
                }
            }
        }
    };

    /**
     * Armed by startEnterTimer for 10 s. If the player has not reported an open by then, an open
     * is logged with no details and okTimes 1. onPlayerOpened cancels it.
     */
    private final Runnable openTimeoutTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(AudioRoomFragment.this.openTimeoutTask);
            if (!skipOpenTimeout) {
                onPlayerOpened(null, 1L);
            }
        }
    };

    /**
     * Stores the host's number for the share dialog. A response without data, or a failure, leaves
     * userLabel as it was.
     */
    private final HttpCallback<BeanResponse<UserBeautifulModel>> beautifulMarkListener = new HttpCallback<BeanResponse<UserBeautifulModel>>() {
        @Override
        public void onSuccess(BeanResponse<UserBeautifulModel> rsp) {
            UserBeautifulModel model = rsp.getData();
            if (model != null) {
                userLabel = model.number;
            }
        }

        @Override
        public void onFail(int code, String msg) {

        }
    };

    /**
     * Callers chain initFromBundle on the new instance so the live model is set before the views
     * are built.
     */
    public static AudioRoomFragment newInstance() {
        return new AudioRoomFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shrinks the chat bubbles for this screen before any chatter view is created.
        ChatBubbleSizer.setScaleFactor(0.66f);
        if (savedInstanceState != null) {
            savedInstanceState.remove("Android:support:fragments");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opens the link-speed window on each new view, and onRoomStop closes it.
        startTime = System.currentTimeMillis();
        linkSpeedReported = false;
    }

    /**
     * Lets the activity restart the link-speed window for a new entry without recreating the view.
     */
    public void resetStartTime() {
        startTime = System.currentTimeMillis();
        linkSpeedReported = false;
    }

    /**
     * Must run before onCreateView, because initGiftWall reads liveModel.creator. A missing bundle
     * or a missing "live_info" leaves liveModel unchanged.
     */
    public AudioRoomFragment initFromBundle(Bundle bundle) {
        createTime = System.currentTimeMillis();
        if (bundle != null) {
            LiveParcelableParam liveParcelableParam = bundle.getParcelable("live_info");
            if (liveParcelableParam != null) {
                liveModel = liveParcelableParam.toLiveModel();
            }
        }

        if (liveModel != null) {
            streamUrl = liveModel.stream_addr;
            // optimal 0 turns on fast-server detection when the stream starts.
            detectFastServer = liveModel.optimal == 0;
            if (liveModel.isCreator()) {
                // A host opening their own room loads the admin list.
                ManagerProvider.getAdminManager().requestAdminList();
            }
        }

        // A missing bundle or a missing key means false.
        isAfterCreate = bundle != null && bundle.getBoolean("is_after_create", false);

        RoomManager.ins().isPlayerRoomChat = true;

        if (liveModel != null && liveModel.creator != null) {
            // The result reaches the fragment only through beautifulMarkListener.
            UserInfoCtrl.getUserBeautifulMark(beautifulMarkListener, liveModel.creator.id).subscribe();
        }
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView, because it reads rootView.
        initSpineView();
        this.gestureDetector = new GestureDetector(this.getActivity(), new GestureListener2());
        // Every touch on the root goes to the gesture detector. When scrollView exists, ACTION_UP
        // also settles the clean-screen state first.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean onTouchEvent;
                if (scrollView == null) {
                    onTouchEvent = AudioRoomFragment.this.gestureDetector.onTouchEvent(event);
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // With width 1080 the threshold is 648, so a gesture that started at
                            // scrollX -700 began on the clean side.
                            boolean isDownCleanScreen = Math.abs(downScrollX) > screenWidth * 0.6;
                            if (isDownCleanScreen) {
                                // Starting from -700 and letting go at -600: 700-600 = 100, which
                                // is under 200, so the screen stays clean. Letting go at -300
                                // gives 400, so the screen leaves clean mode.
                                if (Math.abs(downScrollX) - Math.abs(scrollView.getScrollX()) < 200) {
                                    isCleanScreen = true;
                                    AudioRoomActivity.isForceLandscape = true;
                                    de.greenrobot.event.EventBus.getDefault().post(new FlagParam(true));
                                    showCreatorInkeId(liveModel);
                                } else {
                                    isCleanScreen = false;
                                    AudioRoomActivity.isForceLandscape = false;
                                    de.greenrobot.event.EventBus.getDefault().post(new FlagParam(false));
                                }
                            } else {
                                // Starting from the normal side, a drag of 350 px or more makes
                                // the screen clean. In this branch, staying normal posts no
                                // FlagParam.
                                if (Math.abs(scrollView.getScrollX()) < 350) {
                                    isCleanScreen = false;
                                    AudioRoomActivity.isForceLandscape = false;
                                } else {
                                    isCleanScreen = true;
                                    AudioRoomActivity.isForceLandscape = true;
                                    de.greenrobot.event.EventBus.getDefault().post(new FlagParam(true));
                                    showCreatorInkeId(liveModel);
                                }
                            }
                        default:
                            break;
                    }
                    // The detector still sees ACTION_UP and every other event, so onDown can
                    // record downScrollX.
                    onTouchEvent = AudioRoomFragment.this.gestureDetector.onTouchEvent(event);
                }
                return onTouchEvent;
            }
        });
        return rootView;
    }


    // 替换直播间的LiveModel
    public void updateLiveModel(LiveModel liveModel, boolean clearScreen) {
        // The base update and the gift-hint reset run even for a null model. Only the steps after
        // the null check need a model.
        super.updateLiveModel(liveModel);
        GiftHintQueue.getInstance().reset();
        if (liveModel == null) {
            return;
        }
        if (chatterView != null) {
            // The chatter is reset for the new room, in public mode when live_type is "public".
            chatterView.resetForRoom(TextUtils.equals(liveModel.live_type, "public"));
        }

        if (!CollectionUtils.isEmpty(liveModel.like))
            LikeResourceManager.getInstance().loadDiffLikeResource2(liveModel.like);


        this.liveModel = liveModel;

        streamUrl = liveModel.stream_addr;
        // An empty string instead of null lets later comparisons in playStream run without a null
        // case.
        if (streamUrl == null) {
            streamUrl = "";
        }
        detectFastServer = liveModel.optimal == 0;
        RoomManager.ins().isPlayerRoomChat = true;
        // Reads from the field just assigned, so initLinkController sees the new model.
        enterRoom(this.liveModel, liveModel.from, liveModel.fromUid);
        if (clearScreen) {
            // With clearScreen set, the view scrolls to the video side through resetScrollToVideo.
            resetScrollToVideo();
        }
    }

    /**
     * Refuses a send within giftFreq seconds of the last accepted one. For example, with giftFreq
     * 1, last send at 10,000 ms and now at 10,600 ms, 600 is under 1000: a toast shows, false is
     * returned and lastGiftTime stays the same. Accepted sends of types 2, 3 or 5 also refresh the
     * gift account.
     */
    private boolean checkGiftInterval(int type) {
        boolean canRunNextMethod = true;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastGiftTime < RoomManager.ins().giftFreq * 1000) {
            ToastUtils.show(ResourceUtils.getString(R.string.room_live_sendgifttoofast));
            canRunNextMethod = false;
        } else {
            lastGiftTime = currentTime;
            if (type == 2 || type == 3 || type == 5) {
                refreshGiftAccount();
            }
        }
        return canRunNextMethod;
    }

    @Override
    public void onShow2() {
    }

    @Override
    public void onGiftSelected(int position, GiftModel giftModel) {
    }

    /**
     * Restores the link button that openGiftPanel hides, along with the chatter view. Requires
     * initViews to have run.
     */
    @Override
    public void onHide(boolean isShowAnimation) {
        if (isShowAnimation) {
            de.greenrobot.event.EventBus.getDefault().post(new TypeEvent(TYPE_GIFT_PANEL_HIDDEN_ANIMATED));
        } else {
            de.greenrobot.event.EventBus.getDefault().post(new TypeEvent(TYPE_GIFT_PANEL_HIDDEN));
        }
        // Requires initViews to have run, because the button and chatter are looked up there.
        userLinkButton.setVisibility(View.VISIBLE);
        chatterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void sendGift2(GiftSendParam params) {

        // The throttle runs first, so a send later refused as a self-gift has already stamped
        // lastGiftTime.
        if (!checkGiftInterval(params.sendType)) {
            return;
        }
        // In a club the receiver comes from the presenter's link state. Otherwise it comes from
        // the link-mic manager when that manager has one, and if it has none, params keeps its own
        // extraParams.
        if (liveModel.isAudioClub()) {
            if (clubManager != null && giftSelectPresenter != null) {
                params.extraParams = giftSelectPresenter.getLinkState().getExtraParam();
            }
        } else {
            if (AudioUserLinkMicManager.getInstance().getGiftExtraParam() != null) {
                params.extraParams = AudioUserLinkMicManager.getInstance().getGiftExtraParam();
            }
        }
        // A gift whose receiver is the current user is refused with a toast.
        if (params.extraParams != null && params.extraParams.rcv == UserManager.getInstance().getUid()) {
            ToastUtils.show("不能给自己送礼！");
            return;
        }
        // 1700 by default, and 1702 in an "audiopal" room.
        params.bizType = 1700;
        if (!StringUtils.isEmpty(liveModel.sub_live_type) && liveModel.sub_live_type.equals("audiopal")) {
            params.bizType = 1702;
        }
        // Only values of 0 or more are copied into link_num. At -1 or below, link_num is left
        // unchanged.
        if (params.extraParams != null && params.extraParams.link_dis_slt > -1) {
            params.extraParams.link_num = params.extraParams.link_dis_slt;
        }

        RoomSocketSender.sendGift(params);
    }


    @Override
    public void onDragStart() {
        // Multi-live rooms open the charge page with source "mlive", all other rooms with "live".
        if (liveModel != null && liveModel.isMultiLive()) {
            ServiceCenter.get(ChargeService.class).openChargeFrom(activity, "mlive", "click_charge");
        } else {
            ServiceCenter.get(ChargeService.class).openChargeFrom(activity, "live", "click_charge");
        }
    }

    @Override
    public void onDragEnd() {
        // The balance is refreshed before the diamond exchange dialog opens.
        refreshGiftAccount();
        DMGT.showDiamondExchangeDialog(getContext());
    }

    @Override
    public void bindView(View view) {
        // Does nothing until initGiftWall has assigned the delegate.
        if (giftWallDelegate != null) {
            giftWallDelegate.bindTopView(view);
        }
    }

    /**
     * Hides the gift wall without its animation.
     */
    public void hideGiftPanel() {
        if (giftWallDelegate != null) {
            giftWallDelegate.hide(false);
        }
    }

    @Override
    public void onHide() {
        // Hides the wall without animation, then calls openGiftPanel, which returns early with a
        // toast when gifts are forbidden, then posts TypeEvent 2.
        hideGiftPanel();
        openGiftPanel();
        de.greenrobot.event.EventBus.getDefault().post(new TypeEvent(2));
    }

    @Override
    public void onRefresh2() {
        refreshGiftAccount();
    }

    @Override
    public void onShow() {
        if (giftWallDelegate != null) {
            giftWallDelegate.show();
        }
    }

    public void onGiftWallSend() {

    }

    /**
     * Releases the club session but keeps the reference. releaseRoom is what clears clubManager.
     */
    public void releaseClubManager() {
        if (clubManager != null) {
            clubManager.release();
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The room is prepared before the base class handles the activity being created.
        onRoomPrepare();
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every pending handler task is dropped, including the open timeout and browse history
        // tasks.
        handler.removeCallbacksAndMessages(null);

        onRoomRelease();
        // The live-state fetch is cancelled along with the rest of the fragment's Rx work.
        subscriptions.unsubscribe();
        if (spineView != null) {
            spineView.release();
        }
        if (makeFriendView != null) {
            // The make-friend view registered itself when it was created, so it unregisters here.
            makeFriendView.unregisterEventBus();
        }
        GiftHintQueue.getInstance().reset();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_fragment_room;
    }

    @Override
    protected String getRoomTypeName() {
        // The live id serves as the room name in logs, and "0" is used when there is no model.
        return liveModel != null ? liveModel.id : "0";
    }

    @Override
    public void enterRoom(LiveModel liveModel, String from, int fromUid) {
        // The enter time and source are recorded before the base class enters, so
        // shouldShowSlideGuideLeave can measure the stay.
        roomEnterTime = System.currentTimeMillis();
        enterFrom = from;
        super.enterRoom(liveModel, from, fromUid);
        if (liveModel != null) {
            // Re-arms the open timeout for this room.
            needEnterTimer = true;

            if (giftWallDelegate != null) {
                giftWallDelegate.refresh();
            }

            // Reads the liveModel field rather than the parameter. updateLiveModel assigns the
            // field before calling here.
            initLinkController();
            // the picture cast to the room: the one it has now, then those the host casts
            castPicView.setLiveModel(liveModel);
            castPicView.registerEventBus();
            CastPicManager.getInstance().getCastPic(liveModel.id);

            if (roomUsersView != null) {
                roomUsersView.setData(liveModel.id);
                roomUsersView.setFrom(enterFrom);
                roomUsersView.setMoreClick(this);
            }
            // In immersive mode the container is pushed below the status bar.
            if (RoomUiConfig.isImmersive()) {
                scrollView.setFitsSystemWindows(true);
                scrollView.setPadding(0, ScreenUtils.getStatusBarHeight((Context) getActivity()), 0, 0);
            }

            titleText = (TextView) rootView.findViewById(R.id.txt_live_tip);
            showTipsButton();

            // Places the gift sender's name for this room's layout.
            setSpineSenderViewPosition(liveModel);
            // Requests the first-charge offer on every room entry.
            PayChargeManager.getInstance().requestFirstCharge();
        }
    }


    /**
     * Does nothing without a live model or a host. Club rooms use ClubManager, which is built once
     * with its gift-receiver presenter and reused until releaseRoom clears it. Other rooms hand the
     * shared link-mic manager the link button and the link users view. giftSelectPresenter is only
     * created on the club path.
     */
    private void initLinkController() {
        if (liveModel == null || getActivity() == null) {
            return;
        }
        if (liveModel.isAudioClub()) {

            ((AudioRoomActivity) getActivity()).getVideoManager();
            // Club rooms log the video manager into this live id on every entry, even when the
            // session is reused.
            VideoManager.loginToLongTimeRoom(liveModel.id);
            if (clubManager == null) {
                giftSelectPresenter = new LinkGiftSelectPresenter();
                giftSelectPresenter.setSendGiftCallback(this).bindSelectGiftView(new SendGiftSelectView(activity));
                giftSelectPresenter.initLinkList(liveModel, null);
                // the club's session joins the room's mics (ClubManagerInstance keeps it for the room)
                clubManager = ClubManagerInstance.getInstance().startSession(getActivity(), liveModel);
            }
            userLinkButton.setBackground(null);
            // the club's mic button: apply, the guest dialog, mute, or the manager's apply list
            userLinkButton.setOnClickListener(new ClubClickHandler(clubManager));
            Logger.info("initSimpleLink: mClubManage.init ");
            // The eight-seat club view receives the model, and the club manager listens to it.
            if (linkUsersView != null) {
                linkUsersView.setLiveModel(liveModel);
                linkUsersView.setUnionContainerListener(clubManager);
            }
            // Posts the club-mode TypeEvent so listeners on the bus can switch layout.
            de.greenrobot.event.EventBus.getDefault().post(new TypeEvent(TYPE_CLUB_MODE));
        } else {
            // A make-friend room ("audiopal", eight seats, love values) shows its seats in
            // MakeFriendContainerView instead of the four-seat row.
            boolean makeFriend = "audiopal".equals(liveModel.sub_live_type);
            // Created once and inserted right after the four-seat row in the same parent, with a
            // copy of its layout parameters. Later make-friend rooms reuse it, and onDestroy
            // unregisters it.
            if (makeFriend && makeFriendView == null) {
                makeFriendView = new MakeFriendContainerView(activity);
                ViewGroup seatsParent = (ViewGroup) linkUsersListView.getParent();
                seatsParent.addView(makeFriendView, seatsParent.indexOfChild(linkUsersListView) + 1,
                        new ViewGroup.LayoutParams(linkUsersListView.getLayoutParams()));
                makeFriendView.registerEventBus();
            }
            if (makeFriendView != null) {
                // Exactly one of the two seat views stays visible for the room type.
                makeFriendView.setVisibility(makeFriend ? View.VISIBLE : View.GONE);
            }
            linkUsersListView.setVisibility(makeFriend ? View.GONE : View.VISIBLE);
            if (makeFriend) {
                makeFriendView.setLiveModel(liveModel);
            }
            // The manager gets whichever seat view is showing. This fragment fills two of the
            // listener parameters.
            AudioUserLinkMicManager.getInstance().initLink(liveModel, getActivity(), userLinkButton, makeFriend ? makeFriendView : linkUsersListView, this, this, linkSource);
            // the seats as they stand on entering (the room's live state); its messages change them later
            final LiveModel live = liveModel;
            subscriptions.add(LiveNetManager.fetchLiveStatDefaultUrl(null, live.id, live.live_type, live.multi)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(rsp -> {
                        if (rsp != null && rsp.isSuccess() && rsp.getData() != null) {
                            AudioLinkHelper.syncLinkState(rsp.getData(), live);
                        }
                    }, error -> {
                    }));
        }
    }


    public void onBackPressed2(boolean isSelfGuest) {
    }

    /**
     * Only shows the button, and only once an address is known. It never hides it again here.
     */
    private void showTipsButton() {
        if (!TextUtils.isEmpty(LiveOperAuthManager.getInstance().addr)) {
            manageButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        // The base views come first, then this screen's. initGiftWall needs liveModel and its
        // creator.
        super.initViews();
        scrollView = this.rootView.findViewById(R.id.scroll_view);
        if (rootView != null) {
            // The layout listener computes screen size and the orientation button's margin once
            // after layout.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }

        initGiftWall();
        initShareInput();
        manageButton = (Button) this.rootView.findViewById(R.id.btn_manage);
        manageButton.setOnClickListener(this);
        orientationView = (ImageView) this.rootView.findViewById(R.id.oriention_iv);
        orientationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the orientation button posts TypeFlagEvent 1 for the activity.
                de.greenrobot.event.EventBus.getDefault().post(new TypeFlagEvent(1));
            }
        });

        View click_view = this.rootView.findViewById(R.id.click_view);
        // A touch-down outside the panels closes an open chat and brings back the operation panel.
        // Returning false lets the touch go on to the views beneath.
        click_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (AudioRoomFragment.this.chatShowing) {
                        hideKeyboard(AudioRoomFragment.this.activity, AudioRoomFragment.this.roomView.getWindowToken());
                        AudioRoomFragment.this.showOperPanel();
                        AudioRoomFragment.this.chatView.hideKeyboard();
                        AudioRoomFragment.this.chatShowing = false;
                    }
                    return false;
                }
                return false;
            }
        });
        liveToastView = (LiveToastView) rootView.findViewById(R.id.live_toast_view);

        // isChannelRoom must be set before this point.
        if (isChannelRoom) {
            setShowIcon(true);
        }
        userLinkButton = (AudioUserLinkNewBtn) rootView.findViewById(R.id.audio_room_user_link_btn);
        linkUsersView = (AudioRoomLinkUsersView) rootView.findViewById(R.id.union_link_users);
        castPicView = (CastPicCardScrollView) rootView.findViewById(R.id.cast_pic_card);
        // The four seats live inside the cast picture view, so they are taken from it.
        linkUsersListView = castPicView.getLinkUsersView();
        // The player may still be null here. setVideoPlayer hands it over again later.
        linkUsersListView.setmVideoPlayer(videoPlayer);
        // the room's public messages (onHide, the gift wall and new messages use it)
        chatterView = (RoomChatterView) rootView.findViewById(R.id.room_chatter_view);
        chatterView.setOnClickListener(this);
        // the room's users at the top (their more button shares) and the bottom bar: chat, gifts
        roomUsersView = (RoomUsersView) rootView.findViewById(R.id.users_container);
        roomUsersView.setRoomUsersModel(roomUsersInfo);
        roomUsersView.setPrivateChatListener(this);
        roomUsersView.setLiveModel(liveModel);
        operView = (AudioRoomBaseOperView) rootView.findViewById(R.id.oper_container);
        // The bottom bar is given the model and routes its button clicks to onClick.
        operView.setData(liveModel);
        operView.setOnOperBtnClickListener(this);
    }

    /**
     * Both branches use a 2×4 grid with the same colours. Only the type differs:
     * "gift_wall_multi_room" for multi-live, "gift_wall_audio" otherwise.
     */
    private void initGiftWall() {
        giftWallDelegate = (GiftWallView) rootView.findViewById(R.id.giftwall_delegate);
        if (liveModel.isMultiLive()) {
            giftWallDelegate.init(new GiftWallDelegate.Builder(getContext())
                    .setColumn(2)
                    .setRow(4)
                    .setSliderColor(R.drawable.indicator_giftwall_selector)
                    .setBottomColor(R.color.business_giftwall_item_color)
                    .setType("gift_wall_multi_room")
                    .setLiveUid(liveModel.creator.id)
                    .setLiveId(liveModel.id)
                    .setBgColor(R.color.business_giftwall_color)
                    .setListener(this));

        } else {
            giftWallDelegate.init(new GiftWallDelegate.Builder(getContext())
                    .setColumn(2)
                    .setRow(4)
                    .setSliderColor(R.drawable.indicator_giftwall_selector)
                    .setBottomColor(R.color.business_giftwall_item_color)
                    .setType("gift_wall_audio")
                    .setLiveUid(liveModel.creator.id)
                    .setLiveId(liveModel.id)
                    .setBgColor(R.color.business_giftwall_color)
                    .setListener(this));
        }
    }

    /**
     * Prefers show_uid when it is set and differs from the numeric id. Otherwise the id is used,
     * e.g. id 1234 with show_uid "1234" gives "1234" from the id.
     */
    private void showCreatorInkeId(LiveModel liveModel) {
        if (liveModel == null || liveModel.creator == null) {
            return;
        }
        String inKeId = "";
        UserModel creator = liveModel.creator;
        if (!TextUtils.isEmpty(creator.show_uid) && !creator.show_uid.equals(creator.id + "")) {
            inKeId = creator.show_uid;
        } else {
            inKeId = String.valueOf(creator.id);
        }
        if (TextUtils.isEmpty(inKeId)) {
            return;
        }
    }


    @Override
    protected void onRoomPrepare() {
        super.onRoomPrepare();
    }

    @Override
    protected void onRoomRelease() {
        super.onRoomRelease();
    }


    /**
     * All conditions must hold: no user card open, no chat, not in background, not landscape. The
     * clean-screen state counts only when cleanScreen is true.
     */
    private boolean canShowFollowHint(boolean cleanScreen) {
        return !RoomUserInfoManager.getInstance().isShowing()
                && !chatShowing
                && !isBackgrounded
                && !isLandscape
                && (!cleanScreen || !isCleanScreen);
    }

    @Override
    protected void showChatPanel() {
        super.showChatPanel();
        // The orientation button and link button make way for the chat panel.
        if (orientationView != null) {
            orientationView.setVisibility(View.GONE);
        }
        if (userLinkButton != null) {
            userLinkButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void showOperPanel() {
        super.showOperPanel();
        // Posts SlipEvent true for listeners on the bus.
        de.greenrobot.event.EventBus.getDefault().post(new SlipEvent(true));
        // The link button comes back only when the share input is hidden. It stays hidden when
        // shareInputView is null.
        if (userLinkButton != null && shareInputView != null && shareInputView.getVisibility() == View.GONE) {
            userLinkButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These three only set skipOpenTimeout, which openTimeoutTask reads.
     */
    public void lockSide() {
        skipOpenTimeout = false;
    }

    public void unlockSide() {
        skipOpenTimeout = true;
    }

    public void clearSideLock() {
        skipOpenTimeout = false;
    }

    public void onRoomExit() {
        // Tells the activity that the room is released, then frees the link-mic manager.
        if (activity != null) {
            ((AudioRoomActivity) activity).onRoomReleased();
        }
        AudioUserLinkMicManager.getInstance().release();
        endLinkDialog = null;
    }

    /**
     * Has no effect until enterRoom has looked up titleText.
     */
    public void setLiveTip(String liveTip) {

        if (titleText != null) {
            titleText.setText(liveTip);
        }
    }

    public void clearLiveModel() {
        setLiveModel((LiveModel) null);
    }

    /**
     * A null model is ignored, so the current one stays.
     */
    public void setLiveModel(LiveModel liveModel) {
        if (liveModel != null) {
            this.liveModel = liveModel;
        }
    }

    @Override
    public void leaveRoom() {
        super.leaveRoom();
        // Resets the shared follow state and the open user card for the next room.
        RoomManager.ins().hasFollowedHost = false;
        RoomUserInfoManager.getInstance().setShowing(false);
        followHintHandled = false;
        roomTipsHandled = false;
        if (handler != null) {
            // Unlike releaseRoom, this drops every pending task, including the open timeout.
            handler.removeCallbacksAndMessages(null);
        }
        AudioUserLinkMicManager.getInstance().release();
    }

    @Override
    public void releaseRoom() {
        // Clears per-room state so the next enterRoom starts fresh. Only the hint, tips and
        // history tasks are removed from the handler.
        super.releaseRoom();
        RoomUserInfoManager.getInstance().setShowing(false);
        followHintHandled = false;
        roomTipsHandled = false;
        if (handler != null) {
            handler.removeCallbacks(followHintTask);
            handler.removeCallbacks(roomTipsTask);
            handler.removeCallbacks(browseHistoryTask);
        }
        RoomTimerManager.getInstance().stopTimer();
        skipOpenTimeout = false;
        isBackgrounded = false;
        if (roomUsersView != null) {
            roomUsersView.setData("");
        }
        // Returns from chat or other panels to the operation panel.
        showOperPanel();
        AudioUserLinkMicManager.getInstance().release();


        if (giftSelectPresenter != null) {
            giftSelectPresenter.release();
        }
        // Nulling clubManager makes initLinkController start a fresh session for the next club room.
        if (clubManager != null) {
            ClubManagerInstance.getInstance().leaveClub();
            clubManager = null;
        }


        RoomManager.ins().hasFollowedHost = false;
        if (linkUsersListView != null) {
            // Empties the four-seat row.
            linkUsersListView.setLinkInfos(null);
        }
        if (castPicView != null) {
            // The cast picture view stops listening until the next enterRoom registers it again.
            castPicView.unregisterEventBus();
        }
        // The Zego SDK is released last, after the link and club sessions are closed.
        ZegoKeeper.releaseZegoSDK();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.img_like:
                onLikeClick(v);
                break;
            case R.id.img_shutdown:
                // The shutdown button first asks whether to end a mic link, then leaves.
                confirmEndLink();
                break;
            case R.id.img_more:
            case R.id.share_container:
                onShareClick(v);
                break;
            case R.id.img_chat:
                // The chat icon opens the chat input.
                onRoomExit2();
                break;
            case R.id.room_view:
            case R.id.room_chatter_view:
                // A tap on the room or chatter closes the keyboard while chat is open.
                if (this.chatShowing) {
                    hideKeyboard(this.activity, this.roomView.getWindowToken());
                }
                break;
            case R.id.btn_manage:
                onManageClick(v);
                break;
        }
    }

    private void onLikeClick(View v) {
        // A valid click shows the gift wall and closes the link dialog. Outside clubs
        // giftSelectPresenter is null, so it returns before selecting the host as receiver.
        if (ClickUtils.isValidClick(v)) {
            onShow();
            AudioUserLinkMicManager.getInstance().closeLinkDialog();
            if (liveModel == null || liveModel.creator == null || giftSelectPresenter == null) {
                return;
            }
            ReqExtraParam reqExtraParam = giftSelectPresenter.buildHostParam(liveModel.creator);
            giftSelectPresenter.applyGiftExtra(reqExtraParam, false);
            sendGiftBoxTrack();
        }
        // TypeEvent 2 is posted even for an invalid click, but not when the early return above is
        // taken.
        de.greenrobot.event.EventBus.getDefault().post(new TypeEvent(2));
    }

    private void onShareClick(View v) {
        // Clicks within 1000 ms of the last one are ignored.
        if (!ClickUtils.isFastClickWithin(1000L, v)) {
            // track click
            if (liveModel != null) {
                ShareTracker.trackShareClick(liveModel.id, "radio");
            }
            if (liveModel != null) {
                String enter = "pub";
                // A room reached from a label search passes that search keyword as the entry.
                // Otherwise the entry is "pub".
                if (AudioRoomActivity.fromSource.equals("label")) {
                    enter = AudioRoomActivity.specialSearchKeyword;
                }
                LiveRoomStateManager.getInstance().markRoomShareClicked();
                DMGT.showAudioRoomShareDialog(activity, liveModel, enter, userLabel, shareCount, false);
            } else {
                ToastUtils.show(ResourceUtils.getResources().getString(R.string.inke_share_error));
            }
            // TypeEvent 3 is posted even when there is no model.
            de.greenrobot.event.EventBus.getDefault().post(new TypeEvent(3));
        }
    }

    private void confirmEndLink() {
        // A dialog is needed while the user holds a mic, either through the link-mic manager or in
        // a club whose link status is two. Otherwise the user leaves directly.
        if (AudioUserLinkMicManager.getInstance().isLinking() || (clubManager != null && ClubLinkStatus.getInstance().isStatusTwo())) {
            endLinkDialog = TipDialogs.createTwoButtonDialogNoTitle(getContext(),
                    ResourceUtils.getString(R.string.link_end_tip),
                    ResourceUtils.getString(R.string.inke_cancle),
                    ResourceUtils.getString(R.string.confirm),
                    new InkeDialogTwoButton.ButtonListener() {
                        @Override
                        public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                            dialog.dismiss();
                            // Club mics are quit with the server time and the user's slot. Other
                            // rooms end the mic with the current slot and version.
                            if (liveModel != null && liveModel.isAudioClub() && clubManager != null) {
                                ClubManagerInstance club = ClubManagerInstance.getInstance();
                                new ClubLinkSender().quitMic(club.getServerTime(), club.getLinkSlot(UserManager.getInstance().getUid()));
                            } else {
                                AudioUserLinkMicManager mic = AudioUserLinkMicManager.getInstance();
                                AudioLinkSender.getInstance().sendEndMic(mic.getCurrentSlot2(), mic.getVersion());
                            }

                            // Confirming leaves the room after the end-mic request. Cancelling
                            // only closes the dialog.
                            shouldShowSlideGuideLeave();
                        }
                    });
        } else {
            shouldShowSlideGuideLeave();
        }
    }

    private void onManageClick(View v) {
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        if (liveModel == null || liveModel.creator == null) {
            return;
        }
        // Without an address the first tap only requests authorisation and returns. A later tap,
        // once the address is set, opens the page.
        if (TextUtils.isEmpty(LiveOperAuthManager.getInstance().addr)) {
            LiveOperAuthManager.getInstance().requestAuth();
            return;
        }
        // The page gets the live id, the host uid and the room token as parameters.
        RequestParams requestParams = new RequestParams(LiveOperAuthManager.getInstance().addr);
        requestParams.addParam("live_id", liveModel.id);
        requestParams.addParam("live_uid", liveModel.creator.id);
        requestParams.addParam("token", liveModel.token);
        WebKitParam webKitParam = new WebKitParam(ResourceUtils.getString(R.string.global_manage), requestParams);
        InKeWebActivity.openLink(activity, webKitParam);
    }

    @Override
    public void onElementClick(PublicMessage msg, int msgType) {

        switch (msgType) {
            // Types 1 and 2 both open the share dialog with entry "chat", but only type 1 records
            // a share click.
            case 1:
                if (liveModel != null) {
                    String enter = "chat";
                    DMGT.showShareDialog(activity, liveModel, enter, shareCount, false, true);
                    ShareTracker.trackShareClick(liveModel.id, enter);
                } else {
                    ToastUtils.show(ResourceUtils.getResources().getString(R.string.inke_share_error));
                }
                break;

            case 2:
                if (liveModel != null) {
                    String enter = "chat";
                    DMGT.showShareDialog(activity, liveModel, enter, shareCount, false, true);
                } else {
                    ToastUtils.show(ResourceUtils.getResources().getString(R.string.inke_share_error));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Leaves only when canLeaveRoom() is true and a creator is known; otherwise the call
     * does nothing. The stay time is in whole seconds, e.g. 95,400 ms gives 95. With no enter
     * time, 0 is sent. Only entries from "recommend" store the stay time.
     */
    private void shouldShowSlideGuideLeave() {

        if (canLeaveRoom() && (liveModel != null && liveModel.creator != null)) {
            if (roomEnterTime > 0) {
                LiveTrackReporter.sendLiveViewQuit(liveModel.id, liveModel.creator.id,
                        (System.currentTimeMillis() - roomEnterTime) / 1000, RoomManager.ins().from.getName(), liveModel.token);
                if ("recommend".equals(enterFrom)) {
                    RoomManager.ins().preLiveStayTime = (int) ((System.currentTimeMillis() - roomEnterTime) / 1000);
                }
            } else {
                LiveTrackReporter.sendLiveViewQuit(liveModel.id, liveModel.creator.id,
                        0L, RoomManager.ins().from.getName(), liveModel.token);

            }

            // leaveRoom also cancels every pending handler task and releases the link mic.
            leaveRoom();

        }
    }

    @Override
    protected void openGiftPanel() {
        // The check comes before hiding the link button, so a refused open leaves the button
        // visible.
        if (RoomManager.ins().isForbidGift) {
            ToastUtils.show(ResourceUtils.getString(R.string.room_live_forbidgift));
            return;
        }
        // The button is hidden here, and onHide(boolean) shows it again.
        userLinkButton.setVisibility(View.GONE);
        super.openGiftPanel();
    }


    public void onRoomExit2() {
        // A pending phone binding stops here, before any event is posted.
        if (ChatPhoneBindManager.getInstance().showPhoneBindDialogIfNeed(getActivity(), null)) {
            return;
        }
        // SlipEvent false is posted before the forbid checks, so it is sent even when chat is then
        // refused.
        de.greenrobot.event.EventBus.getDefault().post(new SlipEvent(false));
        if (RoomManager.ins().isForbidChat) {
            ToastUtils.show(ResourceUtils.getString(R.string.room_live_forbidchat));
            return;
        }
        if (RoomManager.ins().isPauseChat) {
            ToastUtils.show(ResourceUtils.getString(R.string.room_live_pausechat));
            return;
        }
        // showChatPanel builds the panel's animations on first use.
        showChatPanel();
        chatView.focusInput();
        chatView.showKeyboard();
    }


    public void onRoomStop() {

        // report link speed only once per entry
        if (!linkSpeedReported && liveModel != null && liveModel.creator != null) {
            long endTime = System.currentTimeMillis();
            LiveTrackReporter.sendLinkSpeed(liveModel.id, liveModel.creator.id, startTime, endTime);
            linkSpeedReported = true;
        }
    }


    public void setVideoPlayer(VideoPlayer videoPlayer) {
        // Club rooms play no stream here, and a null player leaves the current one.
        if (liveModel.isAudioClub() || videoPlayer == null) {
            return;
        }
        this.videoPlayer = videoPlayer;
        // Builds slot 0's play address from the host id, or 0 without a host, and the current
        // stream URL.
        this.streamUrl = LinkUrlBuilder.getSlotPlayUrl(0, liveModel.creator != null ? liveModel.creator.id : 0, this.streamUrl);
        if (!TextUtils.isEmpty(this.streamUrl)) {
            this.videoPlayer.setStreamUrl(this.streamUrl, false);
            // Only a stopped player is started. Starting it arms the open timeout.
            if (!this.videoPlayer.isPlaying()) {
                this.videoPlayer.start();
                startEnterTimer();
            }
        }
        if (linkUsersListView != null) {
            linkUsersListView.setmVideoPlayer(this.videoPlayer);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Saved under the key initFromBundle reads back.
        bundle.putParcelable("live_info", new LiveParcelableParam(liveModel));
    }

    public void onLiveModelUpdated(LiveModel model) {
        // Ignored while not in a room.
        if (RoomManager.ins().isInRoom) {
            setLiveSlot(model);
            String picurl = model.image;
            if (!TextUtils.isEmpty(picurl)) {
                // A relative image path gets the image host prepended, e.g. "a/b.jpg" becomes the
                // IMAGE base URL followed by "a/b.jpg".
                if (!picurl.startsWith("http")) {
                    picurl = ConfigUrl.IMAGE.getUrl().concat(picurl);
                }
                BitmapUtils.loadBitmap(picurl, new BitmapUtils.BitmapLoadListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                    }
                });
            }
            // optimal 0 asks for fast-server detection, and playStream restarts only on a new
            // address.
            playStream(model.stream_addr, (model.optimal == 0));
        }
    }

    protected void playStream(String stream_addr, boolean detect_fast_server) {
        // Nothing plays for clubs or for an empty address.
        if (liveModel.isAudioClub() || TextUtils.isEmpty(stream_addr)) {
            return;
        }
        // compareTo != 0 means a different address, so the same address never restarts the player.
        if (streamUrl == null || streamUrl.compareTo(stream_addr) != 0) {
            streamUrl = stream_addr;
            detectFastServer = detect_fast_server;
            try {
                videoPlayer.setStreamUrl(stream_addr, detectFastServer);
                videoPlayer.start();
                startEnterTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void updateLiveModel(LiveModel liveModel) {
        super.updateLiveModel(liveModel);
    }

    public void showGiftWall() {
        if (giftWallDelegate != null) {
            // Shows the gift wall with its animation.
            giftWallDelegate.show(true);
        }
    }

    public void resetScrollToVideo() {
        // Sets the clean state and posts FlagParam true, the same as a completed swipe to the
        // video side.
        isCleanScreen = true;
        AudioRoomActivity.isForceLandscape = true;
        de.greenrobot.event.EventBus.getDefault().post(new FlagParam(true));
        showCreatorInkeId(liveModel);
        // Scrolls left by the navigation bar height, e.g. 126 px gives scrollTo(-126, 0).
        scrollView.scrollTo(-DensityUtils.getNavigationBarHeight(getActivity()), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hints and tips are allowed again.
        isBackgrounded = false;
        // Posts MakeFriendDestroyEvent on every resume.
        de.greenrobot.event.EventBus.getDefault().post(new MakeFriendDestroyEvent());
        if (spineView != null) {
            spineView.resume();
        }
        // A room's host arriving just after creating it gets the share input once.
        sendRoomTrigger();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Blocks the hints and tips until resume.
        isBackgrounded = true;
        if (chatView != null) {
            chatView.hideKeyboard();
        }
        if (spineView != null) {
            spineView.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (spineView != null) {
            spineView.start();
        }
    }

    public void onEventMainThread(PlayerOpenInfoModel pm) {
        // Kept for logPlayerOpen, replacing any earlier value.
        playerOpenInfo = pm;
    }

    public void startEnterTimer() {
        // Runs once per room: it records the enter time and arms the 10 s open timeout.
        if (needEnterTimer) {
            needEnterTimer = false;
            handler.removeCallbacks(openTimeoutTask);
            RoomManager.ins().setEnterTime(System.currentTimeMillis());
            handler.postDelayed(openTimeoutTask, 10000L);
        }
    }

    public void onPlayerOpened(PlayerOpenInfoModel detail, long okTimes) {
        // A real open cancels the timeout, logs the open, posts the live title and schedules the
        // browse history save.
        handler.removeCallbacks(openTimeoutTask);
        logPlayerOpen(detail, 0, okTimes);
        postLiveTitle();
        handler.postDelayed(browseHistoryTask, 10000L);
    }

    private void postLiveTitle() {
        // Posted to the handler so it runs after the current work on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A missing or blank name, e.g. "  ", posts nothing.
                if (liveModel != null && liveModel.name != null && !TextUtils.isEmpty(liveModel.name.trim())) {
                    String title = ResourceUtils.getResources().getString(R.string.live_title_start);
                    de.greenrobot.event.EventBus.getDefault().post(new NoticeEvent(1, title, liveModel.name));
                }
            }
        });
    }

    private void logPlayerOpen(PlayerOpenInfoModel detail, int times, long okTimes) {
        String domain = "";
        String server = "";
        String detail_time = "";
        // Values from the last PlayerOpenInfoModel event come first. detail fills only the fields
        // still empty.
        if (this.playerOpenInfo != null) {
            domain = playerOpenInfo.getDomain();
            server = playerOpenInfo.getServer();
            detail_time = playerOpenInfo.getDetail_time();

        }
        if (detail != null) {
            if (TextUtils.isEmpty(domain)) {
                domain = detail.getDomain();
            }
            if (TextUtils.isEmpty(server)) {
                server = detail.getServer();
            }
            if (TextUtils.isEmpty(detail_time)) {
                detail_time = detail.getDetail_time();
            }
        }
        // Times is 0 on every call from this class. The elapsed time comes from the room duration
        // timer.
        LiveTrackReporter.sendLiveStreamOpen(times, getRoomTypeName(), okTimes, domain, server, liveModel.logFrom, "3", detail_time, RoomDurationTimer.getInstance().getElapsedTime());
    }

    public void onEventMainThread(LiveToastModel liveToastModel) {
        // Null models and empty texts are skipped.
        if (liveToastModel != null && !TextUtils.isEmpty(liveToastModel.liveToastStr)) {
            liveToastView.addToast(liveToastModel.liveToastStr);
        }
    }

    /**
     * Only a positive state for the current host cancels the follow hint and marks it handled.
     */
    public void onEventMainThread(UserStateEvent event) {
        if (event == null) {
            return;
        }
        UserModel user = event.getUserModel();
        if (user == null) {
            return;
        }
        if (creator == null) {
            return;
        }
        if (!event.getState()) {
            return;
        }
        if (user.id != creator.id) {
            return;
        }
        followHintHandled = true;
        handler.removeCallbacks(followHintTask);
    }

    public void onEventMainThread(FollowHintModel followHint) {
        // Schedules the hint only for a listener, only once per room, only with a non-negative
        // delay and never in a multi-live room.
        if (!RoomManager.isCreator()
                && !followHintHandled
                && followHint != null
                && followHint.delayTime >= 0
                && (liveModel == null || !(liveModel.isMultiLive()))) {
            followHintHandled = true;
            followHintModel = followHint;
            handler.removeCallbacks(followHintTask);
            // delayTime is in seconds, e.g. 30 gives 30,000 ms.
            handler.postDelayed(followHintTask, followHintModel.delayTime * 1000);
        }
    }

    public void onEventMainThread(RoomTipsModel model) {
        if (roomTipsHandled || model == null || model.getDelay() < 0) {
            return;
        }
        // Tips already shown for this live id are marked handled without scheduling anything.
        if (liveModel != null && RoomUserInfoManager.getInstance().hasShown(liveModel.id)) {
            roomTipsHandled = true;
            handler.removeCallbacks(roomTipsTask);
        } else {
            roomTipsHandled = true;
            roomTipsModel = model;
            handler.removeCallbacks(roomTipsTask);
            // getDelay() is in seconds, e.g. 5 gives 5,000 ms.
            handler.postDelayed(roomTipsTask, roomTipsModel.getDelay() * 1000);
        }
    }

    public void onEventMainThread(ResumeSignal event) {
        // Shows the gift wall, closes the link dialog, opens the gift panel and records a gift box
        // track.
        onShow();
        AudioUserLinkMicManager.getInstance().closeLinkDialog();
        openGiftPanel();
        sendGiftBoxTrack();
    }

    public void setShowSenderName(boolean isLandscape) {
        // Landscape blocks the hints and tips, and the sender name follows the same flag.
        this.isLandscape = isLandscape;
        if (spineView != null) {
            spineView.setShowSenderName(isLandscape);
        }
    }

    @Override
    public void onDestroy2() {
        // Posts SlipEvent false.
        de.greenrobot.event.EventBus.getDefault().post(SlipEvent.create(false));
    }

    /**
     * The own link ended: the gains of the link are shown.
     */
    @Override
    public void onLinkStop() {
        de.greenrobot.event.EventBus.getDefault().post(SlipEvent.create(true));
        MakeFriendUserLinkEndDialog linkEndDialog = new MakeFriendUserLinkEndDialog(getContext());
        // The link-end dialog is loaded for the current user in this room.
        linkEndDialog.loadLinkEndData(UserManager.getInstance().getUid(), liveModel.id, liveModel.creator.id, "audiolive");
        linkEndDialog.show();
    }

    public void onEventMainThread(GiftWallTabEvent changeTab) {
        // Every tab change in the gift wall records a red-bag room enter. The host uid is "" when
        // there is no host.
        TrackRedbagLiveEnter trackRedbagLiveEnter = new TrackRedbagLiveEnter();
        trackRedbagLiveEnter.live_id = liveModel.id;
        trackRedbagLiveEnter.live_uid = liveModel.creator != null ? String.valueOf(liveModel.creator.id) : "";
        trackRedbagLiveEnter.role = LiveIdentity.getShareRole(liveModel);
        Trackers.sendTrackData(trackRedbagLiveEnter);
    }


    public void setChannelRoom(boolean isChannelRoom) {
        // Must be called before initViews to take effect.
        this.isChannelRoom = isChannelRoom;
    }

    @Override
    public void sendContinueGiftEnd(ReqContinueGiftEndParam param) {
        // Picks the receiver the same way as sendGift2, but without the throttle or the self-gift
        // check.
        if (liveModel.isAudioClub()) {
            if (clubManager != null && giftSelectPresenter != null) {
                param.params = giftSelectPresenter.getLinkState().getExtraParam();
            }
        } else {
            if (AudioUserLinkMicManager.getInstance().getGiftExtraParam() != null) {
                param.params = AudioUserLinkMicManager.getInstance().getGiftExtraParam();
            }
        }
        // buz_id is set to 1702 only in "audiopal" rooms, and is otherwise left as the param had
        // it.
        if (!StringUtils.isEmpty(liveModel.sub_live_type) && liveModel.sub_live_type.equals("audiopal")) {
            param.buz_id = 1702;
        }

        RoomManager.ins().continueGiftEnd(param);
    }

    public void setShowIcon(boolean hasIcon) {
    }

    private void sendGiftBoxTrack() {
        TrackGiftBox trackGiftBox = new TrackGiftBox();
        trackGiftBox.obj_id = liveModel.id;
        trackGiftBox.obj_uid = liveModel.creator == null ? "" : String.valueOf(liveModel.creator.id);
        // The entry is always the one for "gift_wall_audio", also in multi-live rooms.
        trackGiftBox.enter = GiftWallTypes.getSourceName("gift_wall_audio");
        Trackers.getTracker()
                .track(trackGiftBox);
    }

    private void initSpineView() {
        spineView = (SpineGiftBuilder) rootView.findViewById(R.id.spine_container);
        // Any running effect is stopped before configuring: one gift at a time, full screen, and
        // the activity's video manager.
        spineView.stop();
        spineView.setGiftCount(1)
                .enableFullScreen()
                .setVideoManager(((AudioRoomActivity) getActivity()).getVideoManager());
    }

    public void setSpineSenderViewPosition(LiveModel liveModel) {
        if (spineView != null && liveModel != null) {
            // Multi-live rooms with the new UI use 36, and all others use 118.
            int dimen4 = liveModel.isMultiWithNewUi() ? 36 : 118;
            spineView.setSpineSenderViewPosition(dimen4);
        }
    }

    /**
     * The room is switched: a gift effect still playing is stopped.
     */
    public void resetSpineGift() {
        // Leaves the view in place and only stops the current effect.
        if (spineView != null) {
            spineView.stop();
        }
    }

    /**
     * The network is back: the room's info is loaded again.
     */
    public void onNetworkRestored() {
        // Reloading is delegated to checkNetworkAndLoad.
        checkNetworkAndLoad();
    }

    @Override
    public void refreshRoomUi() {
        // A refresh request returns the screen to the operation panel.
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
     * The own link started; the link button and the mic row follow the manager's status, so
     * nothing more is shown here.
     */
    @Override
    public void onLinkStart() {
    }

    /**
     * The gift wall reloads its gifts and the account balance shown under them.
     */
    private void refreshGiftAccount() {
        if (giftWallDelegate != null) {
            // Does nothing before initGiftWall has run.
            giftWallDelegate.refresh();
        }
    }

    public void hideSpine() {
        if (spineView != null) {
            spineView.hide();
        }
    }

    public void showSpine() {
        if (spineView != null) {
            spineView.show();
        }
    }

    private void sendRoomTrigger() {
        // Fires only for the host right after creating the room, and only once, posting the
        // LiveModelHolder event that opens the share input.
        if (isAfterCreate && (liveModel != null && liveModel.isCreator())) {
            de.greenrobot.event.EventBus.getDefault().post(new LiveModelHolder(liveModel));
            isAfterCreate = false;
        }
    }

    public void onEventMainThread(ExitRoomEvent event) {
        // Leaves the room when an exit is requested through the bus.
        leaveRoom();
    }

    /**
     * A seated user tapped in a club (AudioClubManager.onHeadClick): he is picked as the gift's
     * receiver, and applyGiftExtra opens the gift wall (onHide).
     */
    public void onEventMainThread(AudioLinkPositionEvent event) {
        // Ignored outside clubs, where there is no presenter, and for events without seat info.
        if (giftSelectPresenter != null && event.info != null) {
            giftSelectPresenter.applyGiftExtra(giftSelectPresenter.buildAudioLinkParam(event.info), false);
        }
    }

    /** The listener's link button hides while a panel is open; the panel's onViewAction restores it. */
    @Override
    protected void showBottomPanel(int type, LiveModel model) {
        super.showBottomPanel(type, model);
        // The link button hides only when a bottom panel exists.
        if (bottomPanelView != null && userLinkButton != null) {
            userLinkButton.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(LiveModelHolder event) {
        // Opens the share input with type 2 for the posted model and hides the link button.
        if (shareInputView != null) {
            shareInputView.setVisibility(View.VISIBLE);
            shareInputView.showWithType(2, event.model);
            if (userLinkButton != null) {
                userLinkButton.setVisibility(View.GONE);
            }
        }
    }

    private void initShareInput() {
        shareInputView = (AudioRoomWithInputView) rootView.findViewById(R.id.share_set_edit);
        // The bottom panel is found here, and showBottomPanel relies on this field.
        bottomPanelView = (AudioRoomWithBottomView) rootView.findViewById(R.id.audio_room_bottom_panel);
        // a tap beside the panel closes it; its close animation ends in onViewAction
        bottomPanelView.setOnClickListener(v -> bottomPanelView.showCurrentView());
        // The close ends with the panel gone and the link button restored.
        bottomPanelView.setCallBack(() -> {
            bottomPanelView.setVisibility(View.GONE);
            if (userLinkButton != null) {
                userLinkButton.setVisibility(View.VISIBLE);
            }
        });

        // A tap on the share input calls refresh.
        shareInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareInputView != null) {
                    shareInputView.refresh();
                }
            }
        });
        shareInputView.setCallBack(new InputPanelCallback() {
            @Override
            public void onDone() {
                // When the input is done, it hides and the link button returns.
                if (shareInputView != null) {
                    shareInputView.setVisibility(View.GONE);
                }
                if (userLinkButton != null) {
                    userLinkButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * An open share input consumes the back press through refresh(), an open bottom panel through
     * its close.
     */
    public void onBackPressed() {
        if (shareInputView != null && shareInputView.getVisibility() == View.VISIBLE) {
            shareInputView.refresh();
        } else if (bottomPanelView != null && bottomPanelView.getVisibility() == View.VISIBLE) {
            bottomPanelView.showCurrentView();
        } else {
            // With no panel open, the back press leaves the room.
            quitRoom();
        }
    }

    private class GestureListener2 extends GestureDetector.SimpleOnGestureListener {
        GestureListener2() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Any touch-down closes an open chat and returns to the operation panel.
            if (AudioRoomFragment.this.chatShowing) {
                AudioRoomFragment.this.hideKeyboard(AudioRoomFragment.this.activity, AudioRoomFragment.this.roomView.getWindowToken());
                AudioRoomFragment.this.showOperPanel();
                AudioRoomFragment.this.chatView.hideKeyboard();
                AudioRoomFragment.this.chatShowing = false;
            }
            // Without a scroll container the detector takes the gesture. Otherwise the starting
            // offset is stored and false lets the scroll view handle the touch.
            if (AudioRoomFragment.this.scrollView == null) {
                return true;
            } else {
                AudioRoomFragment.this.downScrollX = AudioRoomFragment.this.scrollView.getScrollX();
                return false;
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (AudioRoomFragment.this.scrollView != null && e1 != null && e2 != null) {
                // The finger's travel from the start. A gesture that began on the clean side is
                // shifted by one screen width, e.g. start 800, now 500, width 1080 gives 300-1080
                // = -780.
                int scrollX = (int) (e1.getX() - e2.getX());
                boolean isDownCleanScreen = Math.abs(AudioRoomFragment.this.downScrollX) > AudioRoomFragment.this.screenWidth * 0.6;
                if (isDownCleanScreen) {
                    scrollX -= AudioRoomFragment.this.screenWidth;
                }
                Math.min(scrollX, 0);
            }
            return true;
        }
    }
}
