/*
 * Hosts a live-room screen that swipes vertically through a wrapping list of LiveModel entries,
 * using a VerticalViewPager with a very large page count. One pageContainer, holding the video
 * TextureView and the room fragment, is moved onto whichever page settles. onCreate reads the
 * starting live from the intent bundle, builds the player controller and the fragment, and asks
 * RecommendListDelegate for more rooms, whose results come back through handleLiveList. Pager
 * positions map to list indexes through currentIndex and positionOffset. onPageSelected detaches
 * the old room and the page transformer binds the next one once the page settles, while a
 * CompositeModule of delegates and EventBus events drive the rest.
 */
package com.quavatro.cyvozo.business.room.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.inkecommand.InkeCommand;
import com.quavatro.cyvozo.business.inkecommand.RuntimeTypeMarker;
import com.quavatro.cyvozo.business.room.RoomConfig;
import com.quavatro.cyvozo.business.room.RoomFlags;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomMsgTimerManager;
import com.quavatro.cyvozo.business.room.model.manager.SharedStringHolder;
import com.quavatro.cyvozo.business.room.share.channels.Shareable;
import com.quavatro.cyvozo.business.room.share.record.RecordShareEntity;
import com.quavatro.cyvozo.business.room.ui.RoomFragmentFactory;
import com.quavatro.cyvozo.business.room.ui.RoomPlayerController;
import com.quavatro.cyvozo.business.room.ui.RoomPlayerController2;
import com.quavatro.cyvozo.business.room.ui.activity.channel.PresenterFactory;
import com.quavatro.cyvozo.business.room.ui.activity.channel.RoomPresenter;
import com.quavatro.cyvozo.business.room.ui.activity.module.ActivityLifecycleListener;
import com.quavatro.cyvozo.business.room.ui.activity.module.CompositeModule;
import com.quavatro.cyvozo.business.room.ui.activity.module.DefaultActivityDelegate;
import com.quavatro.cyvozo.business.room.ui.activity.module.RecommendListDelegate;
import com.quavatro.cyvozo.business.room.ui.activity.module.ScreenRecordDelegate;
import com.quavatro.cyvozo.business.room.ui.activity.module.WeiboShareDelegate;
import com.quavatro.cyvozo.business.room.ui.activity.module.WxPayModule;
import com.quavatro.cyvozo.business.room.ui.activity.module.LandscapeModule;
import com.quavatro.cyvozo.business.room.ui.activity.module.backdrop.AvatarBackdropModule;
import com.quavatro.cyvozo.business.room.ui.fragment.LiveRoomView;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragmentView;
import com.quavatro.cyvozo.business.room.ui.params.LiveParam;
import com.quavatro.cyvozo.business.room.ui.params.LivePosition;
import com.quavatro.cyvozo.business.room.ui.view.ChannelPopupWindow;
import com.quavatro.cyvozo.business.room.ui.view.RoomRootViewGroup;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.business.room.util.RoomChangePerf;
import com.quavatro.cyvozo.business.room.widget.RoomSurfaceControlLayout;
import com.quavatro.cyvozo.business.user.account.model.ChatPhoneBindManager;
import com.quavatro.cyvozo.common.resource.ResourceStore;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.VerticalViewPager;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.TypeMarker;
import com.quavatro.cyvozo.mechanism.event.ChannelLiveEvent;
import com.quavatro.cyvozo.mechanism.event.CloseSignal;
import com.quavatro.cyvozo.mechanism.event.FinishSignal;
import com.quavatro.cyvozo.mechanism.event.TypeFlagEvent;
import com.quavatro.cyvozo.mechanism.event.UpDownEvent;
import com.quavatro.cyvozo.mechanism.permission.PermissionEvent;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.log.LiveTrackReporter;
import com.quavatro.cyvozo.mechanism.log.LogNetWorCheckTimer;
import com.quavatro.cyvozo.mechanism.log.RoomDurationTimer;
import com.quavatro.cyvozo.mechanism.message.cache.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.newshare.ShareClients;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.ShareResponse;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.ShareResultDispatcher;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboShareCallbacks;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.user.UserWatcher;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.VideoPlayer;
import com.quavatro.meelivevideo.zego.ZegoFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Besides being the screen, the activity is the video controller, fragment callback, Weibo share
 * callback and user watcher for the room, so fragments and modules reach the player and the pager
 * through this instance.
 */
@RuntimeTypeMarker
@Shareable
@TypeMarker
public class RoomActivity extends CyvoZoBaseActivity implements InkePermission.PermissionCallbacks, VideoController, RoomFragmentView.RoomFragmentViewCallback, WeiboShareCallbacks.ShareResponseCallback, UserWatcher {

    /**
     * Static, so every RoomActivity instance shares it. It is set from the live's from field in
     * onCreate and cleared in onDestroy, and selectInitialTab and shouldLoadMore branch on it.
     */
    public static String fromSource = "";
    /**
     * Source label for view logs: the live's logFrom is preferred, with from as the fallback.
     * reportLiveEnter derives it again on each room entry, and onDestroy clears it.
     */
    public static String logFromSource = "";
    /**
     * Copied from the launching param in onCreate; unlike the two statics above, onDestroy does
     * not reset it.
     */
    public static String specSearchKeyword = "";
    /**
     * Wall-clock start of viewing the current room. reportLiveEnter resets it, and
     * switchToNextLive turns it into whole seconds watched.
     */
    private long startTime;
    private VideoManager videoManager;

    private String roomId;
    /**
     * Set when a recommend or rec_official launch carries a tab key outside the channel flow;
     * while it is true, resetChannelState keeps SharedStringHolder's value.
     */
    private boolean autoSelectTab;
    /**
     * Set only by switchLiveInPlace. It makes resetChannelState keep fromChannel and makes the
     * next reportLiveEnter skip its view log; reportLiveEnter clears it only inside its
     * non-empty-list branch.
     */
    private boolean skipLogOnSwitch;
    private String turnPos, prePos;

    private Bundle extras;
    /**
     * Server switch load_more; while it is false, shouldLoadMore never asks for more rooms.
     */
    private boolean loadMoreEnabled;
    private int screenWidth, screenHeight;
    /**
     * False until pageContainer is first added to a page; the transformer uses it to attach on the
     * first settle and to switch lives on later ones.
     */
    private boolean pageAttached = false;
    /**
     * Index in liveList of the live shown when the position mapping was last set; with
     * positionOffset it turns a pager position into a list index.
     */
    private int currentIndex = 0;
    /**
     * Created on the main thread, so it posts to the main looper; onDestroy drops all of its
     * pending callbacks.
     */
    @NonNull
    final Handler uiHandler = new Handler();

    /**
     * Sits inside pageContainer and holds the TextureView; reportLiveEnter resets its scale and
     * releaseRoomState resets its Y translation.
     */
    private RoomSurfaceControlLayout surfaceControlLayout;
    private VerticalViewPager pager;

    /**
     * Inflated once with no parent and moved between pages, so only one page at a time carries the
     * video and the fragment.
     */
    private FrameLayout pageContainer;
    private FrameLayout fragmentContainer;
    private RoomPagerAdapter pagerAdapter;

    private RoomPlayerController playerController;

    /**
     * Position of the selected page, starting at 524287. Each page's view id is its position, so
     * findViewById(currentPosition) returns the current page.
     */
    private int currentPosition = -1;
    /**
     * List index derived in onPageSelected. It stays -1 until the first swipe, and
     * switchToNextLive treats -1 as index 0.
     */
    private int dataIndex = -1;
    /**
     * Starting at 0 makes the first settle on 524287 count as a change in the transformer.
     */
    private int lastPosition = 0;//上一个位置
    /**
     * Pager position modulo liveList.size() at the time the mapping was set. Example: position
     * 524287 with 5 lives gives 2, so 524287 maps to currentIndex and 524288 maps to currentIndex
     * + 1.
     */
    private int positionOffset = 0;

    public LiveModel liveModel;

    /**
     * bindLive creates a new fragment for each live and detachFragment nulls it, so handlers check
     * for null between a detach and the next bind.
     */
    public LiveRoomView liveFragment;

    RoomRootViewGroup rootViewGroup;

    /**
     * Value recorded by setMuted; bindLive passes it to each new fragment.
     */
    boolean isClean;

    /**
     * Rooms to swipe through, with initialLive held at index 0 by handleLiveList. It stays empty
     * until a fetched page leaves more than one usable room, and handleLiveList enables scrolling
     * only in that case.
     */
    @NonNull
    final List<LiveModel> liveList = new ArrayList<>();

    /**
     * The first loadAnchorAvatar call shows liveModel's avatar; later calls choose the avatar by
     * list index.
     */
    private boolean firstAvatarPending = true;
    /**
     * Set after the window enter animation. Until then onResume skips its module and command
     * steps, which onEnterAnimationComplete runs once instead.
     */
    private boolean enterAnimationDone = false;

    /**
     * Built in the field initializer with this activity, so the modules exist before onCreate
     * runs; getModule finds them by class. RecommendListDelegate passes each fetched room list to
     * handleLiveList.
     */
    private final CompositeModule moduleManager = new CompositeModule(Arrays.asList(new ActivityLifecycleListener[]{
            PresenterFactory.create(this), new WxPayModule(this),
            new LandscapeModule(this), new AvatarBackdropModule(this),
            new ScreenRecordDelegate(this),
            new DefaultActivityDelegate(this),
            new WeiboShareDelegate(this),
            new RecommendListDelegate(this, list -> handleLiveList(list))}));
    int specSearchType;
    String recommendTabKey;

    /**
     * Stamps RoomDurationTimer.now() under start_time. Callers must still add a bundle_extra
     * bundle holding live_info, or onCreate finishes at once.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, RoomActivity.class).putExtra("start_time", RoomDurationTimer.now());
    }

    /**
     * 获取当前 Activity 关联的功能模块
     *
     * @return 子模块的 ActivityLifecycleListener
     */
    protected <T extends ActivityLifecycleListener> T getModule(Class<? extends T> clazz) {
        // Callers in this class use the result directly, with no null check.
        return moduleManager.getSubModule(clazz);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startTime = System.currentTimeMillis(); //当前时间

        // Posted before this activity registers with EventBus further down, so this instance does
        // not receive its own signal.
        EventBus.getDefault().post(new FinishSignal());

        // Starts locked to portrait; only setOrientation requests landscape, on a TypeFlagEvent.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        keepScreenOn();

        // Registers a one-shot layout listener. The measured size reaches the player later, after
        // playerController exists.
        measureScreen();

        getWindow().setFormat(PixelFormat.TRANSPARENT);

        setContentView(R.layout.activity_room);

        RoomConfig.init(this);

        // Modules get onCreate before the intent is read, so they have run even when the activity
        // finishes just below for a missing bundle or live.
        moduleManager.onCreate(savedInstanceState);

        Intent i = getIntent();
        if (i != null) {
            // Every launch value comes from the nested bundle_extra bundle; without it the
            // activity finishes immediately.
            extras = i.getBundleExtra("bundle_extra");
            if (extras == null) {
                finish();
                return;
            }
            // live_info carries the starting room. initialLive keeps it so that handleLiveList can
            // pin it to the head of liveList.
            LiveParcelableParam param = extras.getParcelable("live_info");
            if (param != null) {
                liveModel = param.toLiveModel();
                specSearchType = param.specSearchType;
                specSearchKeyword = param.specSearchKeyword;
                initialLive = liveModel;
                roomId = liveModel.id;
            }
            if (liveModel == null) {
                finish();
                return;
            }
        }

        rootViewGroup = (RoomRootViewGroup) findViewById(R.id.room_all);

        setupPager();

        // Inflated with no parent so it can be added to whichever page settles; its fragment
        // container and texture container are looked up once, here.
        pageContainer = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.room_container, null);
        fragmentContainer = (FrameLayout) pageContainer.findViewById(R.id.fragment_container);
        surfaceControlLayout = (RoomSurfaceControlLayout) pageContainer.findViewById(R.id.texture_container);
        TextureView textureView = (TextureView) pageContainer.findViewById(R.id.textureview);
        // A non-opaque TextureView lets the views behind it show through until frames are drawn.
        textureView.setOpaque(false);

        EventBus.getDefault().register(this);

        videoManager = new VideoManager(ResourceUtils.getAppContext());
        String shaderPath = ResourceStore.getInstance().getShaderPath();
        videoManager.setShaderPath(shaderPath);
        // quickOpen is handed to the controller's setFullScreen after the first bind.
        boolean quickOpen = extras.getBoolean("quickOpen");

        // Both values are sent unchanged with every view log in reportLiveEnter.
        prePos = extras.getString("pre_pos");
        turnPos = extras.getString("turn_pos");

        recommendTabKey = extras.getString("recommend_tab_key");
        boolean isStartWithMute = extras.getBoolean("start_live_mute");

        // The controller is wired before bindLive, which gives it the live model and the fragment
        // listener.
        playerController = new RoomPlayerController2(this);

        playerController.setControlLayout(surfaceControlLayout);
        playerController.setTextureView(textureView);
        playerController.setMuted(isStartWithMute);

        setVideoMode(0);

        // The static labels change only when the live has non-empty values; logFrom takes
        // precedence over from.
        if (!TextUtils.isEmpty(liveModel.from)) {
            fromSource = liveModel.from;
        }
        if (!TextUtils.isEmpty(liveModel.logFrom)) {
            logFromSource = liveModel.logFrom;
        } else if (!TextUtils.isEmpty(liveModel.from)) {
            logFromSource = liveModel.from;
        }
        RoomManager.ins().from = RoomManager.fromOf(logFromSource);

        // This only creates the fragment. It is attached when the first page settles in the
        // transformer, or earlier from loadAnchorAvatar.
        bindLive(liveModel);

        playerController.setFullScreen(quickOpen);

        // Gift reception is turned off on pause, during switches, in releaseRoomState and in
        // onDestroy, and turned back on here, in onResume after the enter animation, and at the
        // end of switchLive.
        PublicMessageManager.getInstance().canReceiveGift = true;

        loadMoreEnabled = ServiceInfoManager.getInstance().getBoolean("load_more");

        // Relies on extras and fromSource, which are both set above.
        selectInitialTab();

        // The result comes back through the handleLiveList callback given to RecommendListDelegate
        // in moduleManager.
        getModule(RecommendListDelegate.class).loadRoomList();

        LogNetWorCheckTimer.getInstance().startIpTimer();

        ChatPhoneBindManager.getInstance().loadChatNumIfOpen();

        ChatPhoneBindManager.getInstance().loadConfigIfNeed();

        // The watcher is removed again in both finish and onDestroy.
        UserManager.getInstance().addWatcher(this);

        VideoManager.startSDKLog();

        overridePendingTransition(R.anim.room_activity_left_in, R.anim.room_activity_left_out);
    }

    /**
     * 根据来源选择频道tab
     */
    private void selectInitialTab() {
        // All four sources follow the same rule. A channel_from of channel selects the tab even
        // when the key is null; otherwise a non-empty tab_key selects it. Only recommend and
        // rec_official also set autoSelectTab.
        if ("recommend".equals(fromSource)) {
            String tabKey = extras.getString("tab_key");
            //从频道跳转到热门
            if (TextUtils.equals(extras.getString("channel_from"), "channel")) {
                selectChannelTab(tabKey);
            } else if (!TextUtils.isEmpty(tabKey)) {
                autoSelectTab = true;
                selectChannelTab(tabKey);
            }
        } else if ("rec_official".equals(fromSource)) {
            String tabKey = extras.getString("tab_key");
            if (TextUtils.equals(extras.getString("channel_from"), "channel")) {
                selectChannelTab(tabKey);
            } else if (!TextUtils.isEmpty(tabKey)) {
                autoSelectTab = true;
                selectChannelTab(tabKey);
            }
        } else if ("tab_city".equals(fromSource)) {
            String tabKey = extras.getString("tab_key");
            //从频道跳转到同城
            if (TextUtils.equals(extras.getString("channel_from"), "channel")) {
                selectChannelTab(tabKey);
            } else if (!TextUtils.isEmpty(tabKey)) {
                selectChannelTab(tabKey);
            }
        } else if ("tab_channel".equals(fromSource)) {
            String tabKey = extras.getString("tab_key");
            if (TextUtils.equals(extras.getString("channel_from"), "channel")) {
                selectChannelTab(tabKey);
            } else if (!TextUtils.isEmpty(tabKey)) {
                selectChannelTab(tabKey);
            }
        }
    }

    private void measureScreen() {
        final View childOfContent = findViewById(android.R.id.content);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed before doing any work, so the measurement runs on the first layout only.
                childOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;

                // The larger of the display height and the content height is used, so the player
                // never gets a height smaller than the content area.
                int height = Math.max(dm.heightPixels, childOfContent.getHeight());
                screenHeight = height;

                // Checked because the listener is registered before onCreate creates
                // playerController.
                if (playerController != null) {
                    playerController.setVideoSize(screenWidth, screenHeight);
                }
            }
        });
    }

    private void setupPager() {
        pager = (VerticalViewPager) findViewById(R.id.vertical_viewpager);
        // Keeps one page alive on each side, so neighbour avatars can be loaded before a swipe.
        pager.setOffscreenPageLimit(1);
        // Scrolling starts disabled and is enabled by handleLiveList or LiveParam once more than
        // one room is known.
        pager.setCanScroll(false);
        pager.setOnPageChangeListener(new RoomPagerChangerListener());

        pager.setPageTransformer(false, pageTransformer);
        pagerAdapter = new RoomPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setPageMargin(0);
        // 524287 is the middle of the adapter's 1048575 pages, leaving about half a million swipes
        // in each direction. onPageSelected ignores positions while liveList is empty, so
        // currentPosition is set here directly.
        pager.setCurrentItem(524287, false);//假，可滑动最长距离
        currentPosition = 524287;
    }

    @Override
    public void setMuted(boolean flag) {
        // Only records the flag; it reaches a fragment when bindLive creates the next one.
        isClean = flag;
    }

    private void bindLive(LiveModel liveModel) {
        // Builds a new fragment for the live and wires it to layout-complete and player callbacks;
        // nothing is shown until attachFragment commits it.
        playerController.setLiveModel(liveModel);
        liveFragment = RoomFragmentFactory.createRoomFragment(liveModel, this);
        surfaceControlLayout.setOnLayoutCompleteListener(liveFragment);
        liveFragment.setMuted(isClean);
        playerController.setFragmentListener(liveFragment);
    }

    private void attachFragment(FrameLayout page) {
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // With RoomFlags.isDisabled() the commit waits until the main queue is idle; returning
        // false removes the idle handler after one run.
        if (RoomFlags.isDisabled()) {
            Looper.myQueue().addIdleHandler(() -> {
                if (fragmentContainer != null) {
                    // commitAllowingStateLoss avoids an exception when the commit happens after
                    // the state has been saved.
                    mFragmentTransaction.replace(fragmentContainer.getId(), (Fragment) liveFragment).commitAllowingStateLoss();
                }
                return false;
            });
        } else {
            if (fragmentContainer != null) {
                mFragmentTransaction.replace(fragmentContainer.getId(), (Fragment) liveFragment).commitAllowingStateLoss();
            }
        }

        // ViewGroup.addView throws if pageContainer still has a parent, which is why
        // detachFragment and loadAnchorAvatar remove it first.
        page.addView(pageContainer);
        pageAttached = true;

    }

    private void detachFragment(FrameLayout page) {
        // Does nothing when no fragment is bound, so repeated calls have no effect.
        if (liveFragment != null) {
            page.removeView(pageContainer);

            // pageContainer may sit on another page than the one passed in, so it is also removed
            // from its actual parent.
            if (pageContainer.getParent() != null && pageContainer.getParent() instanceof ViewGroup) {
                ((ViewGroup) pageContainer.getParent()).removeView(pageContainer);
            }

            liveFragment.exitFullScreen();

            getSupportFragmentManager().beginTransaction().remove((Fragment) liveFragment).commitAllowingStateLoss();
            // releaseRoomState reads skipLogOnSwitch through resetChannelState, so callers set
            // that flag before detaching.
            releaseRoomState();
            liveFragment = null;
        }
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();

        // Runs the module hook, the room command and showControls only on the first completion;
        // later resumes do the same from onResume.
        if (!enterAnimationDone) {
            moduleManager.onPause();
            InkeCommand.handleInkeCommand(this, roomId, "live");
            if (liveFragment != null) {
                liveFragment.showControls();
            }
        }
        enterAnimationDone = true;
        playerController.setPaused(true);
    }

    private void selectChannelTab(String tabKey) {

        // Marks the room as opened from a channel, which makes reportLiveEnter relabel from and
        // logFrom and makes updateChannelMode pass true to setLoading.
        RoomPresenter channelSubModule = getModule(RoomPresenter.class);
        channelSubModule.setTabKey(tabKey);
        fromChannel = true;
        getModule(RecommendListDelegate.class).setExpireTime(10000L);
        channelSubModule.initViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Modules see every touch before normal dispatch, and the framework's result is returned
        // unchanged.
        moduleManager.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private void switchToNextLive(FrameLayout page) {
        if (!CollectionUtils.isEmpty(liveList)) {

            if (liveModel != null && liveModel.creator != null) {
                long liveTime = 0;
                if (startTime > 0) {
                    // Whole seconds in the room being left: a startTime 90,500 ms before now gives
                    // 90.
                    liveTime = (System.currentTimeMillis() - startTime) / 1000;
                }
                LiveTrackReporter.sendLiveViewQuit(liveModel.id, liveModel.creator.id, liveTime, "", liveModel.token);
            }

            int i = 0;
            // -1 means no swipe yet and picks index 0; otherwise the index wraps, so dataIndex 7
            // with 5 lives gives 2.
            if (dataIndex != -1) {
                i = dataIndex % liveList.size();
            }
            liveModel = liveList.get(i);
            if (liveModel != null) {

                // bindLive must run before attachFragment, since attaching commits the fragment it
                // creates.
                bindLive(liveModel);
                attachFragment(page);
                updateChannelMode();

                roomId = liveModel.id;

                RoomDurationTimer.getInstance().markStart();

                reportLiveEnter();
            }
        }
    }

    /**
     * Needs a bound fragment; its only caller runs it right after bindLive.
     */
    private void updateChannelMode() {
        liveFragment.setLoading(fromChannel);
    }

    private void updateChannelPopup() {
        ChannelPopupWindow popupWindow = getModule(RoomPresenter.class).getChannelPopupWindow();
        if (popupWindow != null) {
            popupWindow.setCurrentLiveInfo(liveModel);
        }
    }

    @Override
    public VideoManager getVideoManager() {
        return videoManager;
    }

    @Override
    public void beforeLogin() {

    }

    @Override
    public void afterLogin() {
        // Re-reports room entry and passes the same live to the fragment's updateModel; a fragment
        // is expected to be bound.
        refreshLive();
    }

    @Override
    public void beforeLogout() {

    }

    @Override
    public void afterLogout() {

    }

    @Override
    public void onUserModelUpdated(@Nullable UserModel oldUserModel, @Nullable UserModel newUserModel) {

    }

    private void loadAnchorAvatar(int position) {
        // The page is found by its view id, so a position whose page has not been created is
        // skipped.
        FrameLayout curRootView = (FrameLayout) pager.findViewById(position);
        if (curRootView != null) {
            SimpleDraweeView anchorAvatar = (SimpleDraweeView) curRootView.findViewById(R.id.anchor_img);
            if (anchorAvatar != null) {
                // The starting page can be created before the enter animation ends; in that case
                // pageContainer is attached here rather than waiting for the transformer.
                boolean pendingAttach = position == 524287 && !pageAttached;

                if (pendingAttach && !enterAnimationDone) {
                    curRootView.removeView(pageContainer);
                    attachFragment(curRootView);
                }

                AvatarBackdropModule module = getModule(AvatarBackdropModule.class);
                if (firstAvatarPending) {
                    module.loadAvatar(anchorAvatar, liveModel);
                    firstAvatarPending = false;
                } else {
                    // Avatars by index are loaded only when there are at least two rooms to cycle
                    // through.
                    if (!CollectionUtils.isEmpty(liveList) && liveList.size() != 1) {
                        if (position >= 0) {
                            // With 5 lives, positionOffset 2 and currentIndex 0, position 524288
                            // gives 524286 % 5 = 1, and 524286 gives 4, the last live, so a swipe
                            // back wraps around.
                            int temp = (position - positionOffset + currentIndex) % liveList.size();
                            LiveModel data = liveList.get(temp);

                            module.loadAvatar(anchorAvatar, data);
                            module.preloadNeighbors(liveList, temp);
                        }
                    }
                }
            }
        }
    }

    private boolean shouldLoadMore(int position) {

        // More rooms are requested only for recommend-sourced rooms with the switch on, a known
        // page count, no pending delegate work, and loaded pages not past the total.
        if (!loadMoreEnabled) {
            return false;
        } else if (!"recommend".equals(fromSource)) {
            return false;
        } else if (CollectionUtils.isEmpty(liveList)) {
            return false;
        } else if (getModule(RecommendListDelegate.class).drainPendingTasks()) {
            return false;
        } else if (RoomManager.ins().mTotalPageNum < 1 || RoomManager.ins().mLoadMoreLimit + position < 1) {
            return false;
        } else if (getModule(RecommendListDelegate.class).getLoadedCount() > RoomManager.ins().mTotalPageNum) {
            return false;
        } else if (Math.abs(position - 524287) < liveList.size() - 1) {
            return false;
        } else {
            // Then a fetch happens when the mapped index is within mLoadMoreLimit of the end: size
            // 10, limit 3 and index 7 give 10 >= 10, true, while index 6 gives false.
            int temp = (position - positionOffset + currentIndex) % liveList.size();
            return RoomManager.ins().mLoadMoreLimit + temp >= liveList.size();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle data) {
        // Stores the current live under live_info, the key onCreate reads from the launch bundle,
        // before the base class saves its state.
        if (liveModel != null) {
            LiveParcelableParam param = new LiveParcelableParam(liveModel);
            data.putParcelable("live_info", param);
        }

        super.onSaveInstanceState(data);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Module hooks are called under different names from the activity's: onStart sends
        // onResume, onStop sends onRestart, onPause sends onStop, and onResume or the first
        // enter-animation end sends onPause. Module code depends on this mapping.
        moduleManager.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        moduleManager.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Modules handle the result first, then the global share client.
        moduleManager.onActivityResult(requestCode, resultCode, data);
        ShareClients.getGlobalShareClient().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The fragment gets the live before the base restore; any exception, including one from
        // the base restore, is printed and swallowed.
        try {
            if (liveFragment != null) {
                liveFragment.onModelChanged(liveModel);
            }


            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 切换到另一个直播间
     */
    private void switchLive(LiveModel live) {
        // Java asserts run only when assertions are enabled; otherwise a null live fails at
        // liveModel.id.
        assert live != null;

        liveModel = live;
        roomId = liveModel.id;

        // Gifts stay blocked while the player and the fragment change rooms, and are reopened at
        // the end.
        PublicMessageManager.getInstance().canReceiveGift = false;

        setVideoMode(0);

        pausePlayback();

        RoomDurationTimer.getInstance().markStart();

        playerController.setLiveModel(liveModel);

        reportLiveEnter();

        // Reuses the bound fragment, unlike switchLiveInPlace, which rebuilds it.
        liveFragment.updateModel(liveModel);

        PublicMessageManager.getInstance().canReceiveGift = true;

    }

    private void refreshLive() {
        reportLiveEnter();
        liveFragment.updateModel(liveModel);
    }

    private void switchLiveInPlace(LiveModel live) {
        assert live != null;

        // Replaces the room without moving the pager: the current page's fragment is rebuilt and
        // its avatar reloaded.
        FrameLayout curRootView = (FrameLayout) pager.findViewById(currentPosition);

        // Set before the detach so resetChannelState keeps the channel state and reportLiveEnter
        // skips one view log.
        skipLogOnSwitch = true;
        detachFragment(curRootView);

        liveModel = live;
        roomId = liveModel.id;

        bindLive(liveModel);

        attachFragment(curRootView);

        loadAnchorAvatar(currentPosition);

        RoomDurationTimer.getInstance().markStart();

        reportLiveEnter();
    }

    private void reportLiveEnter() {
        assert liveModel != null;

        // Restarts the viewing clock that switchToNextLive uses for the quit report.
        startTime = System.currentTimeMillis();

        surfaceControlLayout.setScaleX(1);
        surfaceControlLayout.setScaleY(1);

        MessageDispatcher.getInstance().activate(roomId);

        ChannelPopupWindow popupWindow = getModule(RoomPresenter.class).getChannelPopupWindow();
        // Rooms opened from a channel get from and logFrom rewritten with the channel tab key
        // before they are logged.
        if (popupWindow != null && fromChannel) {
            if (popupWindow.isShowing()) {
                popupWindow.selectModel(liveModel);
            }
            liveModel.from = "live_channel";
            liveModel.logFrom = "live_channel_" + getModule(RoomPresenter.class).getTabKey();
        }

        // A pub_stat of 0 counts as a secret room: recommendation subscriptions are cleared and
        // paging is locked.
        boolean isSecretRoom = liveModel.pub_stat == 0;
        if (isSecretRoom) {
            getModule(RecommendListDelegate.class).clearSubscriptions();
            disableViewPagerScroll();
        }

        if (!fromChannel) {
            RoomPresenter channelSubModule = getModule(RoomPresenter.class);
            channelSubModule.dismissChannelPopup();
            boolean isPublicLive = "public".equals(liveModel.live_type);
            // Outside the channel flow the popup is dismissed, and the presenter hears of the new
            // live unless the room is secret or public.
            if (!isSecretRoom && !isPublicLive) {
                channelSubModule.onLiveModelChanged(liveModel);
            }
        }

        if (liveFragment != null) {

            // The view log and the source update happen only once a swipe list exists.
            if (!CollectionUtils.isEmpty(liveList)) {
                if (!TextUtils.isEmpty(liveModel.logFrom)) {
                    logFromSource = liveModel.logFrom;
                } else if (!TextUtils.isEmpty(liveModel.from)) {
                    logFromSource = liveModel.from;
                }

                if (!skipLogOnSwitch && liveModel.creator != null) {
                    // dataIndex % size + 1 gives a 1-based position; before the first swipe
                    // dataIndex is -1, so this gives 0.
                    LiveTrackReporter.sendLiveView(liveModel.id, liveModel.creator.id, logFromSource, String.valueOf(dataIndex % liveList.size() + 1), liveModel.online_users, liveModel.distance, liveModel.live_type, "cut", liveModel.token, liveModel.distance, turnPos, prePos, "0");
                }
                skipLogOnSwitch = false;
            }

            playCurrent();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Modules see the new intent before setIntent replaces what getIntent returns.
        moduleManager.onNewIntent(intent);
        setIntent(intent);
    }

    public void playRecordShare(Activity context, LiveModel liveModel, String effectUrl, String audioUrl, RecordShareEntity recordShareEntity) {
        if (liveFragment != null) {
            liveFragment.shareRecord(context, liveModel, effectUrl, audioUrl, recordShareEntity);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        moduleManager.onStop();
        PublicMessageManager.getInstance().canReceiveGift = false;

        if (playerController != null) {
            playerController.onEnterBackground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until the first enter animation ends, since onEnterAnimationComplete performs
        // these steps that first time.
        if (enterAnimationDone) {
            moduleManager.onPause();
            InkeCommand.handleInkeCommand(this, roomId, "live");
            PublicMessageManager.getInstance().canReceiveGift = true;
        }

        if (playerController != null) {
            playerController.onEnterForeground();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        moduleManager.onDestroy();

        PublicMessageManager.getInstance().canReceiveGift = false;

        // Shared singletons are reset here because their state outlives this activity.
        RoomManager.ins().clearRunData();

        SharedStringHolder.getInstance().value = "";

        EventBus.getDefault().unregister(this);

        if (playerController != null) {
            playerController.release();
        }

        uiHandler.removeCallbacksAndMessages(null);

        RoomMsgTimerManager.getInstance().cancelTimer();

        DMGT.gotoLauncherOrMain(this);

        // The statics are reset so the next room screen starts with empty source labels.
        fromSource = "";
        logFromSource = "";

        getModule(RecommendListDelegate.class).clearSubscriptions();

        LogNetWorCheckTimer.getInstance().stopIpTimer();

        // The gift effect is uninitialized before the final release of the same manager.
        if (videoManager != null) {
            videoManager.unInitGiftEffect();
            videoManager.finalRelease();
        }

        ZegoFactory.releaseInstance();

        MessageDispatcher.getInstance().deactivate();

        UserManager.getInstance().removeWatcher(this);

        VideoManager.stopSDKLog();
    }

    private void playCurrent() {
        if (playerController != null) {
            playerController.stop();
        }
    }

    @Override
    public void setVideoMode(int render) {
        if (playerController != null) {
            playerController.setDisplayMode(render);
        }
    }

    @Override
    public void setRenderMode(int imageResId) {
        // Draws into the current page's avatar image, found through currentPosition; nothing
        // happens if that page has not been created.
        SimpleDraweeView anchorAvatar = getAnchorImage();

        if (anchorAvatar != null) {
            Logger.error("createFragment setPKBackground " + imageResId);
            ImageLoader.loadResource(anchorAvatar, imageResId);
        }
    }

    public void setMultiBackground(int imageResId) {
        SimpleDraweeView anchorAvatar = getAnchorImage();

        if (anchorAvatar != null) {
            Logger.error("createFragment setMultiBackground " + imageResId);
            anchorAvatar.setImageResource(imageResId);
        }
    }

    private SimpleDraweeView getAnchorImage() {
        FrameLayout curRootView = (FrameLayout) pager.findViewById(currentPosition);

        return curRootView == null ? null : (SimpleDraweeView) curRootView.findViewById(R.id.anchor_img);
    }

    /**
     * Forwards to the controller's release; switchLive and releaseRoomState call it before the
     * next room starts.
     */
    @Override
    public void pausePlayback() {
        if (playerController != null) {
            playerController.release();
        }
    }

    @Override
    public void releasePlayback() {
        if (playerController != null) {
            playerController.reset();
        }
    }

    @Override
    public void finish() {
        // Reached from onCreate when the launch bundle lacks a room and from the back key with no
        // fragment; it also clears RoomManager's in-room flag.
        super.finish();

        UserManager.getInstance().removeWatcher(this);
        RoomManager.ins().isInRoom = false;
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }

    public void lockPager() {
        disableViewPagerScroll();
    }

    public void unlockPager() {
        enableViewPagerScroll();
    }

    @Override
    public VideoPlayer getVideoPlayer() {
        return playerController != null ? playerController.getVideoPlayer() : null;
    }

    /**
     * Serves placeholder pages whose view id is their position, letting the activity find any page
     * by its position.
     */
    private class RoomPagerAdapter extends PagerAdapter {

        private final LayoutInflater inflater;

        RoomPagerAdapter() {
            this.inflater = LayoutInflater.from(RoomActivity.this);
        }

        @Override
        public int getCount() {
            return 1048575;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page by its id; this is the same view instantiateItem returned for that
            // position.
            container.removeView(pager.findViewById(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout root = (FrameLayout) inflater.inflate(R.layout.room_item, container, false);
            root.setId(position);

            container.addView(root);

            // Each newly created page gets its avatar at once and may trigger loading the next
            // recommendation page.
            loadAnchorAvatar(position);

            if (shouldLoadMore(position)) {
                getModule(RecommendListDelegate.class).loadMore(true);
            }

            return root;
        }
    }

    public LiveModel getCurrentLive() {
        return liveModel;
    }

    public LiveRoomView getLiveFragment() {
        return liveFragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Config changes are ignored until a fragment, the controller and a live all exist.
        if (liveFragment == null || playerController == null || liveModel == null) {
            return;
        }

        boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        final WindowManager.LayoutParams attrs = getWindow().getAttributes();

        // Landscape hides the fragment overlay, locks paging, shows the watermark and enables the
        // fragment's sound. Portrait reverses these, re-enabling paging only when liveList is
        // non-empty.
        if (!portrait) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            LandscapeModule module = getModule(LandscapeModule.class);

            module.drainPendingTasks();

            if (liveModel != null) {
                module.showWatermark(liveModel);
            }

            disableViewPagerScroll();
            fragmentContainer.setVisibility(View.INVISIBLE);

            liveFragment.setSoundEnabled(true);
            playerController.setAudioOnly(false);
            startPlayback();
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            if (!CollectionUtils.isEmpty(liveList)) {
                enableViewPagerScroll();
            }
            getModule(LandscapeModule.class).hideLandscapePart();
            fragmentContainer.setVisibility(View.VISIBLE);

            liveFragment.setSoundEnabled(false);
            playerController.setAudioOnly(true);
            startPlayback();
        }
    }


    public void onEventMainThread(TypeFlagEvent event) {
        // Only rooms with rotate == 1 follow these events; a type-one event turns portrait into
        // landscape, any other turns landscape into portrait, and a matching orientation is left
        // alone.
        if (liveModel == null || liveModel.rotate != 1) {
            return;
        }
        if (event.isTypeOne() && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setOrientation(true);
        } else if (!event.isTypeOne() && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setOrientation(false);
        }
    }


    @Override
    public void startPlayback() {
        if (playerController != null) {
            playerController.refresh();
        }
    }

    public void onEventMainThread(UpDownEvent pos) {
        if (pos == null) return;
        if (pager == null) return;

        // Up scrolls to the next page over 800 ms; down scrolls only when a lower position exists.
        if (pos.isUp()) {
            pager.setCurrentItemSlowly(currentPosition + 1, true, 800);
        } else {
            if (currentPosition > 0) {
                pager.setCurrentItemSlowly(currentPosition - 1, true, 800);
            }
        }
    }

    private void setOrientation(final boolean isLandscape) {
        if (isLandscape) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed: with a fragment it goes to the fragment's onPlayerStart,
        // otherwise the activity finishes. Other keys use default handling.
        boolean ret = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (liveFragment != null) {
                    liveFragment.onPlayerStart();
                } else {
                    finish();
                }
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    private void resetChannelState() {
        RoomPresenter channelSubModule = getModule(RoomPresenter.class);

        // After a swipe fromChannel resets and the channel popup returns; an in-place switch keeps
        // the channel state.
        if (!skipLogOnSwitch) {
            fromChannel = false;
            channelSubModule.showChannelPopup();
            channelSubModule.onRoomLoaded();
        }

        if (!fromChannel) {
            channelSubModule.releaseResources();
        }
        // The shared string survives only for rooms opened with an auto-selected tab.
        if (!autoSelectTab) {
            SharedStringHolder.getInstance().value = "";
        }
    }

    private void releaseRoomState() {
        setVideoMode(0);
        pausePlayback();
        if (surfaceControlLayout != null) {
            surfaceControlLayout.setTranslationY(0);
        }
        PublicMessageManager.getInstance().canReceiveGift = false;

        // Must run after skipLogOnSwitch is set, since resetChannelState branches on it.
        resetChannelState();

        RoomManager.ins().clearRunData();

        ZegoFactory.releaseInstance();

    }

    private void handleLiveList(List<LiveModel> list) {

        if (!CollectionUtils.isEmpty(list)) {
            // initialLive is added if absent or moved to index 0, so the first page always maps to
            // the launch room.
            if (!liveList.contains(initialLive)) {
                liveList.add(initialLive);
            } else {
                if (liveList.indexOf(initialLive) != 0) {
                    liveList.remove(initialLive);
                    liveList.add(0, initialLive);
                }
            }

            Iterator<LiveModel> iterator = list.iterator();
            while (iterator.hasNext()) {
                LiveModel data = iterator.next();
                if (data != null) {

                    // Games, special, unsupported and audio-club rooms and null entries are
                    // filtered out; iterator.remove also removes them from the caller's list.
                    if ("game".equals(data.live_type) || LiveModelChecks.isSpecialLive(data) || LiveModelChecks.isUnsupportedLive(data) || data.isAudioClub()) {
                        iterator.remove();
                    } else {
                        // Duplicates by equals are skipped, so a repeated fetch does not grow the
                        // list.
                        if (!liveList.contains(data)) {
                            liveList.add(data);
                        }
                    }
                } else {
                    iterator.remove();
                }
            }

            // One room, or none, is not enough to swipe through: the list is emptied and paging
            // locked.
            if (liveList.size() <= 1) {
                liveList.clear();
                disableViewPagerScroll();
                return;
            }

            final int position = pager.getCurrentItem();

            // Re-anchors the mapping to the live on screen, so the current page keeps showing it.
            currentIndex = liveList.indexOf(liveModel);

            // Example: position 524287 with 6 lives gives offset 1, so the current position maps
            // to currentIndex.
            positionOffset = position % liveList.size();

            enableViewPagerScroll();

            // Neighbour pages already exist, so their avatars are filled now that the list is
            // known.
            loadAnchorAvatar(position - 1);
            loadAnchorAvatar(position + 1);
        }
    }

    @Override
    public void setFullScreen(boolean enableSwipe) {
        // Swiping is allowed only when requested and with more than one room.
        if (enableSwipe && liveList.size() > 1) {
            enableViewPagerScroll();
        } else {
            disableViewPagerScroll();
        }
    }

    private void enableViewPagerScroll() {
        if (pager != null) {
            pager.setCanScroll(true);
        }
    }

    private void disableViewPagerScroll() {
        if (pager != null) {
            pager.setCanScroll(false);
        }
    }

    private class RoomPagerChangerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int pos, float offs, int offsPx) {
        }

        @Override
        public void onPageSelected(int pos) {

            // Selection tears down the previous room; the transformer binds the next one once the
            // page reaches offset 0.
            RoomChangePerf.markStart();

            if (!CollectionUtils.isEmpty(liveList)) {
                FrameLayout root = (FrameLayout) pager.findViewById(pos);

                // detachFragment removes pageContainer from whichever page holds it, not only from
                // the selected one.
                detachFragment(root);

                currentPosition = pos;
                // With currentIndex 0, positionOffset 2 and pos 524288 this is 524286, and
                // switchToNextLive then picks 524286 % 5 = 1.
                dataIndex = currentIndex + pos - positionOffset;

                int position = pager.getCurrentItem();
                loadAnchorAvatar(position - 1);
                loadAnchorAvatar(position + 1);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Controls are hidden as soon as the user starts dragging.
            if (state == ViewPager.SCROLL_STATE_DRAGGING && liveFragment != null) {
                liveFragment.hideControls();
            }
        }

    }

    private ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {

        private int pageId;

        @Override
        public void transformPage(View view, float position) {
            pageId = view.getId();
            // A neighbour exactly one page away that is not the current position gives up
            // pageContainer.
            boolean pre = position == 1 && pageId != currentPosition;
            boolean next = position == -1 && pageId != currentPosition;

            if (pre || next) {
                FrameLayout curRootView = (FrameLayout) view;
                curRootView.removeView(pageContainer);
            } else if (position == 0 && lastPosition != currentPosition) {
                if (!pageAttached) {
                    attachFragment((FrameLayout) view);
                } else {
                    switchToNextLive((FrameLayout) view); //初始不执行
                }

                lastPosition = currentPosition;

                updateChannelPopup();

                // Multi-live rooms show a fixed drawable behind the page.
                if (liveModel.isMultiLive()) {
                    setMultiBackground(R.drawable.room_multi_bg);
                }
            }
        }

    };

    public List<LiveModel> getLiveList() {
        // Returns the backing list itself, so changes made by callers affect paging.
        return liveList;
    }

    public void onEventMainThread(LivePosition livePosition) {
        if (livePosition.liveModel == null) return;
        if (pagerAdapter == null) return;
        if (pager == null) return;
        // Replaces the room on the current page without scrolling.
        switchLiveInPlace(livePosition.liveModel);
        updateChannelPopup();
    }

    public void onEventMainThread(LiveParam liveParam) {
        if (pagerAdapter == null) return;
        if (pager == null) return;
        if (liveParam.liveModel == null) return;

        final int nowPosition = pager.getCurrentItem();
        //最后一个不操作
        boolean islast = pagerAdapter.getCount() - 1 >= nowPosition + 1;
        // islast is true when a page exists after nowPosition, so the event is dropped only at the
        // final position.
        if (!islast) {
            return;
        }

        final LiveModel current = RoomManager.ins().currentLive; //之前数据
        if (current == null) {
            return;
        }

        LiveModel data = liveParam.liveModel;//新数据

        //私密房间和游戏房间不操作
        if (current.pub_stat == 0 || "game".equals(current.live_type)) {
            return;
        }
        //新数据为私密房间或游戏房间不操作
        if (data.pub_stat == 0 || "game".equals(data.live_type)) {
            return;
        }
        //已在该房间时不操作
        if (RoomManager.ins().roomId != null && RoomManager.ins().roomId.equals(data.id)) {
            return;
        }

        if (LiveModelChecks.isSpecialLive(data)) {
            return;
        }
        if (LiveModelChecks.isSpecialLive(current)) {
            return;
        }
        // data is moved to directly after current, with current added first if it is missing.
        liveList.remove(data);
        if (!liveList.contains(current)) {
            liveList.add(current);
        }
        int index = liveList.indexOf(current);
        liveList.add(index + 1, data);

        if (CollectionUtils.isEmpty(liveList)) {
            return;
        }
        // Re-anchoring makes the next page show data: 4 lives, nowPosition 524287 and index 1 give
        // offset 3, and 524288 maps to (524285 + 1) % 4 = 2, where data now sits.
        positionOffset = nowPosition % liveList.size();
        currentIndex = index;
        loadAnchorAvatar(nowPosition + 1);
        pager.setCurrentItemSlowly(nowPosition + 1, true, 800);
        if (liveList.size() == 1) {
            disableViewPagerScroll();
        } else {
            enableViewPagerScroll();
        }
    }

    public void onEventMainThread(CloseSignal event) {
        if (liveModel != null && liveFragment != null) {
            // Relabels the live as a normal live, then re-reports entry and refreshes the
            // fragment.
            liveModel.live_type = "normal_live";
            refreshLive();
        }
    }

    public void onEventMainThread(ChannelLiveEvent event) {
        if (event.liveModel != null && liveFragment != null) {
            // Changes rooms in the bound fragment without moving the pager.
            switchLive(event.liveModel);
        }
    }

    /**
     * 频道相关
     */
    boolean fromChannel;
    /**
     * The room from the launch param; handleLiveList pins it to index 0 of liveList.
     */
    private LiveModel initialLive;

    @Override
    public void onResponse(ShareResponse response) {
        // Weibo responses are handled by the share delegate.
        getModule(WeiboShareDelegate.class).onWeiboResponse(response);
    }

    @Override
    public void onPageShow() {
        // The fragment's page show, hide and destroy callbacks each go to ScreenRecordDelegate.
        getModule(ScreenRecordDelegate.class).drainPendingTasks();
    }

    @Override
    public void onPageHide() {
        getModule(ScreenRecordDelegate.class).startPreviewRecord();
    }

    @Override
    public void onPageDestroy() {
        getModule(ScreenRecordDelegate.class).shareRecording();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // The event is posted only when every live permission is held, not just the ones granted
        // in this request.
        if (InkePermission.hasPermissions(PermissionHelper.LIVE_PERMISSIONS)) {
            EventBus.getDefault().post(new PermissionEvent(3));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // A dialog is shown only when camera or microphone is among the denied permissions.
        if (list.contains("android.permission.CAMERA") || list.contains("android.permission.RECORD_AUDIO")) {

            PermissionHelper.showPermissionDialog(this, PermissionHelper.getDeniedMessage(this), "取消", false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes raw results to InkePermission, which calls back into onPermissionsGranted or
        // onPermissionsDenied.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onWbShareCancel() {
        // Weibo share outcomes are passed on to ShareResultDispatcher together with this activity.
        ShareResultDispatcher.dispatchCancel(this);
    }

    @Override
    public void onWbShareFail() {
        ShareResultDispatcher.dispatchFailure(this);
    }

    @Override
    public void onWbShareSuccess() {
        ShareResultDispatcher.dispatchSuccess(this);
    }
}
