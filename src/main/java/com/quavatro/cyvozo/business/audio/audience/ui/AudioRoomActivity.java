/*
 * Hosts one audio room fragment inside a vertical pager that offers an effectively endless range
 * of pages. The fragment is added once, to the first page container that settles; when a later
 * page settles, the same fragment is switched to another room through switchLive. onCreate reads
 * the room model from the intent's bundle extras and finishes if it is absent; otherwise it
 * registers phone-message and event-bus listeners, binds the model, and records the entry source
 * in RoomManager and in static fields. A room change comes from a page swipe, which indexes into
 * liveList, or from a LiveCreatedEvent, which onNewIntent posts unless the requested room is
 * already held by the club manager. onPause and onResume toggle gift reception and the floating
 * window; onDestroy unregisters, leaves the room unless the floating view stays visible, and
 * resets shared static and singleton state.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.concurrent.timer.RepeatingTimer;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.business.audio.base.AudioRoomBaseActivity;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.room.RoomActivityRegistry;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageDispatcher;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomTimerManager;
import com.quavatro.cyvozo.common.plugin.model.FromEntity;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.VerticalViewPager;
import com.quavatro.cyvozo.common.widget.base.WidgetMarker;
import com.quavatro.cyvozo.event.AppStatusEvent;
import com.quavatro.cyvozo.event.LeaveRoomEvent;
import com.quavatro.cyvozo.stats.UmengStats;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;
import com.quavatro.cyvozo.mechanism.event.LiveCreatedEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.event.SwitchEvent;
import com.quavatro.cyvozo.mechanism.log.ActivityLaunchTimer;
import com.quavatro.cyvozo.mechanism.log.LiveLogTracker;
import com.quavatro.cyvozo.mechanism.newshare.ShareClients;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.zego.ZegoKeeper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@WidgetMarker
public class AudioRoomActivity extends AudioRoomBaseActivity {
    private VerticalViewPager viewPager;
    /**
     * Read by bindLive and passed to the fragment's updateLiveModel. Being static, it is shared by
     * every instance, and onDestroy does not reset it.
     */
    public static boolean firstOpenRoom;
    /**
     * The clean-screen mode of the room (the fragment sets it when the room is swiped clear).
     */
    public static boolean isForceLandscape;
    /**
     * Where this room was entered from and, for an entry from a label, its search keyword (the
     * share entry of the room); both outlive this instance and onDestroy resets them.
     */
    public static String fromSource = "";
    public static String specialSearchKeyword = "";
    /** The media engine of the room's gift effects, made on first use. */
    private VideoManager videoManager;
    /**
     * The fragment goes into a page container only once; every later settled page reuses it
     * through switchLive.
     */
    private boolean hasAddedFragment = false;
    /**
     * Set by a disabled SwitchEvent, so only the first enabled event after a loss shows the
     * restored toast and calls onNetworkRestored.
     */
    private boolean networkLost = false;
    /**
     * The intent's "bundle_extra" bundle. onCreate stores CAN_SCROLL false in it before the
     * fragment reads it, and onRestoreInstanceState hands it to the fragment again.
     */
    private Bundle bundleExtras;
    /**
     * Wall-clock time of entering the current room, reset by switchLive; when the pager leaves a
     * room, the viewing time in seconds is derived from it.
     */
    private long enterTimeMillis;

    private FragmentManager fragmentManager;
    private RoomPagerAdapter pagerAdapter;

    FrameLayout pageContainer;

    LiveParcelableParam liveParam;
    /**
     * currentLive is the room on screen. bindLive overwrites initialLive with every model it
     * binds, so after a switch initialLive holds the latest bound room, and onSaveInstanceState
     * saves that one.
     */
    private LiveModel currentLive;
    private LiveModel initialLive;

    /**
     * Created with the activity and reused for every room the pager or a LiveCreatedEvent switches
     * to.
     */
    private AudioRoomFragment roomFragment = AudioRoomFragment.newInstance();
    /**
     * baseIndex and pageOffset stay 0 in this class, so targetLiveIndex equals the selected page
     * position.
     */
    private int baseIndex = 0;
    /**
     * False until the first switchLive and again after onRoomReleased; while false, bindLive does
     * not push models into the fragment.
     */
    private boolean roomReady = false;
    private int currentPosition = -1;
    private int targetLiveIndex = -1;
    /**
     * Starts at 0, which differs from the first settled position 524287, so the first settle adds
     * the fragment.
     */
    private int lastSelectedPosition = 0;
    private int pageOffset = 0;

    /**
     * Cancelled and set to null as soon as a live room (pub_stat 0) is bound; onDestroy cancels it
     * only if it is still present.
     */
    private RepeatingTimer loadingTask = new RepeatingTimer();

    /**
     * The previous scroll state, kept so the gift wall opens only on the step from idle to
     * dragging.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * While true, enableScroll does nothing; switchLive clears it.
     */
    private boolean scrollDisabled = false;
    private View contentView;
    /**
     * Pages map into this list modulo its size. While it is empty, page selections are ignored and
     * settling on a page does not switch rooms.
     */
    private ArrayList<LiveModel> liveList = new ArrayList<>();

    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    /**
     * Makes the transparent background get applied once per drag or settle sequence; going idle
     * clears the flag.
     */
    private boolean backgroundSet = false;

    /**
     * Carries the launch time as "start_time" for launch timing. The caller still has to add
     * "bundle_extra" holding "live_info", or onCreate finishes at once.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AudioRoomActivity.class).putExtra("start_time", ActivityLaunchTimer.currentElapsedTime());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.TRANSPARENT);
        this.setContentView(R.layout.audio_activity_room);
        // Makes this activity known to the room activity registry.
        RoomActivityRegistry.register(this);
        this.enterTimeMillis = System.currentTimeMillis();
        //全局悬浮窗
        this.hideFloating();
        // The floating room window stays hidden while the full room screen is open.
        FloatingViewManager.getInstance().setVisible(false);
        // Gift messages are accepted while this screen is active; onPause and onDestroy turn this
        // off.
        PublicMessageDispatcher.getInstance().canReceiveGift = true;
        Intent intent = this.getIntent();
        if (intent != null) {
            this.bundleExtras = intent.getBundleExtra("bundle_extra");
            // Without a bundle or a usable live model, the activity finishes and returns before
            // the pager or any listener is set up.
            if (this.bundleExtras == null) {
                this.finish();
                return;
            }

            // The parcelable is converted to a LiveModel; initialLive and currentLive start out as
            // the same object.
            this.liveParam = this.bundleExtras.getParcelable("live_info");
            if (this.liveParam != null) {
                this.currentLive = this.liveParam.toLiveModel();
                this.initialLive = this.currentLive;
            }
            if (this.currentLive == null) {
                this.finish();
                return;
            }
        }
        // The pager must exist before bindLive, because disableScroll returns early while
        // viewPager is null.
        this.initFragmentAndContent();
        this.registerListeners();
        IKLog.debug("peterxx mVideoManager = ClubManagerInstance.getInstance().getVideoManager();;");
        // roomReady is still false here, so this call only cancels the loading task and locks
        // scrolling for a live room; the fragment gets its data from the bundle below.
        this.bindLive(this.currentLive);
        IKLog.debug("enter from: " + (this.initialLive.fromEntity != null ? this.initialLive.fromEntity.getName() + "," + this.initialLive.fromEntity.getSources() : null));
        // A missing source falls back to an empty FromEntity, so later getTracker calls on
        // RoomManager's from have an object to work on.
        RoomManager.ins().from = this.initialLive.fromEntity != null ? this.initialLive.fromEntity : new FromEntity();
        RoomManager.ins().fromUid = this.initialLive.fromUid;
        if (this.initialLive.fromEntity != null) {
            fromSource = this.initialLive.fromEntity.getName();
        }
        if (this.liveParam != null && this.liveParam.specSearchKeyword != null) {
            specialSearchKeyword = this.liveParam.specSearchKeyword;
        }
        if (this.bundleExtras != null) {
            // Written into the bundle before initFromBundle reads it, so the fragment starts with
            // scrolling off.
            this.bundleExtras.putBoolean("CAN_SCROLL", false);
        }
        if (this.roomFragment != null) {
            this.roomFragment.initFromBundle(this.bundleExtras);
        }
        // Test-server builds switch the media engine to its test environment before any room is
        // joined.
        if (ChannelConfig.isTestServer()) {
            ZegoKeeper.setZegoTestEnv(true);
        }
        // Paired with stopSDKLog in onDestroy.
        VideoManager.startSDKLog();
    }

    private void initFragmentAndContent() {
        this.fragmentManager = this.getSupportFragmentManager();
        // The window's content root, whose background the page-change listener and onDestroy
        // change.
        this.contentView = this.findViewById(android.R.id.content);
        this.initViewPager();
    }

    //region ViewPager part
    private void initViewPager() {
        this.viewPager = (VerticalViewPager) this.findViewById(R.id.vertical_viewpager);
        // One offscreen page keeps the neighbouring containers alive, and scrolling stays off
        // until enableScroll allows it.
        this.viewPager.setOffscreenPageLimit(1);
        this.viewPager.setCanScroll(false);
        this.viewPager.setOnPageChangeListener(new RoomPagerChangerListener());
        // Runs for every attached page during layout and scrolling. Only the page that reaches
        // position 0, the settled one, does any work, and only once per new currentPosition,
        // because lastSelectedPosition remembers the position last handled.
        this.viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            private int pageId;

            @Override
            public void transformPage(View view, float position) {
                pageId = view.getId();
                if (position < 0 && pageId != currentPosition) {
                } else if (position == 0) {
                    if (lastSelectedPosition == currentPosition) {

                    } else {
                        pageContainer = (FrameLayout) view;
                        if (!hasAddedFragment) {
                            // commitAllowingStateLoss keeps the commit from throwing when the
                            // transformer runs after the state has been saved.
                            fragmentManager.beginTransaction().add(pageContainer.getId(), roomFragment).commitAllowingStateLoss();
                            hasAddedFragment = true;
                        } else if (!CollectionUtils.isEmpty(liveList)) {
                            if (currentLive != null && currentLive.creator != null) {
                                if (enterTimeMillis > 0) {
                                    LiveLogTracker.trackLiveViewQuit(currentLive.id, currentLive.creator.id,
                                            (System.currentTimeMillis() - enterTimeMillis) / 1000, RoomManager.ins().from.getTracker(), currentLive.token);
                                } else {
                                    LiveLogTracker.trackLiveViewQuit(currentLive.id, currentLive.creator.id, 0,
                                            RoomManager.ins().from.getTracker(), currentLive.token);
                                }
                            }

                            if (targetLiveIndex != -1) {
                                // The modulo wraps the huge page range onto the list. With three
                                // rooms and position 524288, the index is 524288 % 3 = 2. A value
                                // of -1 means no page has been selected yet, so the first room is
                                // used.
                                currentLive = liveList.get(targetLiveIndex % liveList.size());
                            } else {
                                currentLive = liveList.get(0);
                            }
                            if (currentLive != null) {
                                // The launch timer and the fragment's start time are reset so that
                                // measurements begin at the new room.
                                ActivityLaunchTimer.getInstance().resetStartTime();
                                switchLive(currentLive);

                                if (roomFragment != null) {
                                    roomFragment.resetStartTime();
                                }
                            }
                        }
                        lastSelectedPosition = currentPosition;
                    }
                } else if (position > 0 && pageId != currentPosition) {
                }
            }
        });
        // The adapter only supplies empty containers; which room a page shows is decided by
        // targetLiveIndex.
        pagerAdapter = new RoomPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(0);
        // start in the middle of the virtual page range
        viewPager.setCurrentItem(524287, false);
        // Set directly because onPageSelected leaves currentPosition unchanged while liveList is
        // empty. 524287 is the middle of 1048575 pages, leaving 524287 pages on each side.
        currentPosition = 524287;
    }

    /**
     * Message 3030 sets RoomManager's isPhoning and 3031 clears it, each only while RoomManager
     * reports being in a room; other codes are ignored.
     */
    private MessageListener phoneListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            IKLog.debug("phoneListener:isInRoom:: %s", RoomManager.ins().isInRoom);
            switch (what) {
                case 3030:
                    if (RoomManager.ins().isInRoom) {
                        RoomManager.ins().isPhoning = true;
                    }
                    break;
                case 3031:
                    if (RoomManager.ins().isInRoom) {
                        RoomManager.ins().isPhoning = false;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the latest bound room under "live_info". onCreate itself reads the model from the
        // intent extras, not from this state.
        LiveParcelableParam liveModelParam = new LiveParcelableParam(initialLive);
        outState.putParcelable("live_info", liveModelParam);
        super.onSaveInstanceState(outState);
    }

    private class RoomPagerChangerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // With no room list there is nothing to map to, so both the position and the target
            // index stay as they were.
            if (CollectionUtils.isEmpty(liveList)) return;
            currentPosition = position;
            // With both offsets 0, selecting page 524288 sets targetLiveIndex to 524288, and the
            // transformer reduces it modulo the list size.
            targetLiveIndex = baseIndex + position - pageOffset;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only the step from idle to dragging opens the gift wall, so it does not open again
            // when dragging follows settling.
            if (state == ViewPager.SCROLL_STATE_DRAGGING && scrollState == ViewPager.SCROLL_STATE_IDLE) {
                if (roomFragment != null) {
                    roomFragment.showGiftWall();
                }
            }
            scrollState = state;
            if (null != contentView) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // During a gesture the content root turns transparent once. Idle only
                        // clears the flag and does not restore the background; onDestroy clears
                        // it.
                        if (!backgroundSet) {
                            contentView.setBackgroundResource(R.drawable.transparent_drawable);
                            backgroundSet = true;
                        }
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        if (!backgroundSet) {
                            contentView.setBackgroundResource(R.drawable.transparent_drawable);
                            backgroundSet = true;
                        }

                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (backgroundSet) {
                            backgroundSet = false;
                        }
                        break;
                }
            }
        }
    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Share results are forwarded so the global share client can finish a share started from
        // this room.
        ShareClients.getGlobalShareClient().onActivityResult(this, requestCode, resultCode, intent);
    }

    private void registerListeners() {
        MessageDispatcher.getInstance().addListener(3030, this.phoneListener);
        MessageDispatcher.getInstance().addListener(3031, this.phoneListener);
        // The check avoids registering twice, which the event bus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterListeners() {
        MessageDispatcher.getInstance().removeListener(3030, this.phoneListener);
        MessageDispatcher.getInstance().removeListener(3031, this.phoneListener);
        // Also reached when onCreate finished early without registering.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The fragment re-reads the launch bundle before the framework restores views. Any
        // exception is printed and swallowed, so a failed restore does not crash the screen.
        try {
            this.roomFragment.initFromBundle(bundleExtras);
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * pub_stat 0 counts as live. The first such bind cancels the loading task and nulls it, so
     * later binds skip that step; every live bind locks scrolling.
     */
    private void bindLive(LiveModel liveModel) {
        if (liveModel != null) {
            initialLive = liveModel;
            boolean isLive = liveModel.pub_stat == 0;
            if (isLive) {
                if (loadingTask != null) {
                    loadingTask.cancel();
                    loadingTask = null;
                }
                disableScroll();
            }

            if (roomReady && roomFragment != null) {
                roomFragment.updateLiveModel(liveModel, firstOpenRoom);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes isExternalEntry and later getIntent calls see the new launch.
        this.setIntent(intent);
        Bundle bundle = intent.getBundleExtra("bundle_extra");
        if (bundle != null) {
            LiveParcelableParam liveModelParam = (LiveParcelableParam) bundle.getParcelable("live_info");
            LiveModel liveModel = null;
            if (liveModelParam != null) {
                liveModel = liveModelParam.toLiveModel();
            }
            if (liveModel != null) {
                String roomId = ClubManagerInstance.getInstance().getLiveId();
                // Asking for the room the club manager already holds, as when coming back from the
                // floating window, only logs. Any other room is switched to through the
                // LiveCreatedEvent handler below.
                if (!TextUtils.isEmpty(roomId) && roomId.equals(liveModel.id)) {
                    IKLog.debug("onNewIntent", "超快速进入当前悬浮窗的直播间-roomId：" + roomId + "-from：" + (liveModel.fromEntity != null ? liveModel.fromEntity.getName() : null));
                } else {
                    EventBus.getDefault().post(new LiveCreatedEvent(liveModel.channel_id, liveModel));
                }
            }
        }
    }

    private boolean isInRoom() {
        // Returns true unconditionally, so onPause and onResume always run their floating-window
        // steps.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Gift messages stop while the screen is paused.
        PublicMessageDispatcher.getInstance().canReceiveGift = false;
        boolean isInRoom = this.isInRoom();
        if (isInRoom) {
            this.showFloatingIfNeeded();
        }
        // The floating window moves to whichever activity is now on top.
        FloatingViewManager.getInstance().attachToTopActivity();
    }

    private void showFloatingIfNeeded() {
        // The floating window appears only when the manager already marks it visible.
        if (FloatingViewManager.getInstance().isVisible()) {
            this.showFloatingView();
        }
    }

    private void hideFloating() {
        this.hideFloatingView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PublicMessageDispatcher.getInstance().canReceiveGift = true;
        boolean isInRoom = this.isInRoom();
        if (isInRoom) {
            this.hideFloating();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterListeners();

        // With the floating window visible, the room is not left, so it keeps running in that
        // window; the club manager is released in either case.
        if (this.roomFragment != null && !FloatingViewManager.getInstance().isVisible()) {
            roomFragment.leaveRoom();
        }

        if (this.roomFragment != null) {
            roomFragment.releaseClubManager();
        }

        this.subscriptions.unsubscribe();
        // The static entry source and keyword would otherwise carry over into the next room.
        fromSource = "";
        specialSearchKeyword = "";
        PublicMessageDispatcher.getInstance().canReceiveGift = false;
        RoomTimerManager.getInstance().cancelTimer();
        // Leaving this activity routes to the home screen or the launcher; a recreation does not.
        if (isFinishing()) {
            DMGT.openHomeOrLauncher(this);
        }
        // mHandler comes from the base activity; its pending callbacks are dropped so none runs
        // after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (loadingTask != null) {
            loadingTask.cancel();
        }
        if (contentView != null) {
            contentView.setBackgroundResource(0);
        }

        VideoManager.stopSDKLog();

        // The media SDK is released only when no floating window still needs it.
        if (!FloatingViewManager.getInstance().isVisible()) {
            ZegoKeeper.releaseZegoSDK();
        }
        // Leaving by going back while the floating window stays shown is reported with the room's
        // show id.
        if (FloatingViewManager.getInstance().isVisible() && (currentLive != null) && currentLive.creator != null) {
            UmengStats.reportLeaveRoomFromBack(currentLive.show_id + "");
            IKLog.debug("FloatingView", "FloatingView is show！");
            IKLog.debug("FloatingView", "showId:" + currentLive.show_id);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // RoomManager's in-room flag clears as soon as finishing starts, before onDestroy runs.
        RoomManager.ins().isInRoom = false;
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void initContent() {
        // Every entry except one from the floating window slides in from the right;
        // isExternalEntry explains which launches count.
        if (this.isExternalEntry()) {
            this.overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait counts as the non-fullscreen case; any other orientation goes fullscreen.
        boolean targetFullscreen = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
        if (!targetFullscreen) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (this.roomFragment != null) {
                try {
                    // In landscape, paging is locked and the fragment shows sender names.
                    disableScroll();
                    roomFragment.setShowSenderName(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setAttributes(attrs);
            // Back in portrait, fullscreen and no-limits layout are cleared, and paging comes back
            // only when there are rooms to page through and scrollDisabled is false.
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            try {
                if (!CollectionUtils.isEmpty(liveList)) {
                    enableScroll();
                }
                if (this.roomFragment != null) {
                    this.roomFragment.setShowSenderName(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Each page is an empty FrameLayout with a freshly generated id, which serves as the
     * fragment's container id when it is added.
     */
    private static class RoomPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // 1048575 pages make the vertical list behave as endless in both directions from the
            // middle start.
            return 1048575;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout frameLayout = new FrameLayout(container.getContext());
            frameLayout.setId(View.generateViewId());
            container.addView(frameLayout);
            return frameLayout;
        }
    }

    public void onEventMainThread(SwitchEvent event) {
        // A disabled switch marks the network lost and shows a toast. Only the first enabled event
        // after that shows the reconnected toast and lets the fragment recover.
        if (event.isEnabled() == false) {
            networkLost = true;
            ToastUtil.show("无网络连接，请检查网络设置");
        } else {
            if (networkLost) {
                ToastUtil.show("网络已连接");
                networkLost = false;
                if (roomFragment != null) {
                    roomFragment.onNetworkRestored();
                }
            }
        }
    }

    public void onEventMainThread(LeaveRoomEvent event) {
        // Ignored while finishing, because onDestroy handles leaving the room then.
        if (event != null && !this.isFinishing()) {
            if (roomFragment != null) {
                roomFragment.leaveRoom();
            }
        }
    }

    /**
     * Returns false only when the launch's source equals the floating-window source. A missing
     * intent, bundle, param or source counts as external.
     */
    private boolean isExternalEntry() {
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle args = intent.getBundleExtra("bundle_extra");
            if (args != null) {
                LiveParcelableParam liveParam = args.getParcelable("live_info");
                if (liveParam != null) {
                    FromEntity fromEntity = liveParam.fromEntity;
                    if (fromEntity != null) {
                        return !fromEntity.equals(FromRegistry.INSTANCE.getFloatingViewFrom());
                    }
                }
            }
        }
        return true;
    }

    public void onEventMainThread(AppStatusEvent event) {
        if (event != null) {
            // Foreground state is forwarded so the club manager can adapt while the app is in the
            // background.
            ClubManagerInstance.getInstance().setForeground(event.isForeground());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back is always reported as handled, whichever branch runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed. With a fragment present, leaving and finishing are left to
            // the fragment's onBackPressed.
            if (roomFragment != null) {
                roomFragment.onBackPressed();
            } else {
                this.finish();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Gifts are blocked while the old room is torn down: run data cleared, fragment released, club
     * manager reset. They are reopened before binding. roomReady is set before bindLive so the new
     * model reaches the fragment, and scrollDisabled is cleared so enableScroll works again.
     */
    private void switchLive(LiveModel newLive) {
        PublicMessageDispatcher.getInstance().canReceiveGift = false;
        this.enterTimeMillis = System.currentTimeMillis();
        RoomManager.ins().clearRunData();
        if (roomFragment != null) {
            roomFragment.showLoading();
            roomFragment.releaseRoom();
            roomFragment.resetSpineGift();
        }
        ClubManagerInstance.getInstance().reset();
        PublicMessageDispatcher.getInstance().canReceiveGift = true;
        this.roomReady = true;
        this.scrollDisabled = false;
        if (newLive != null) {
            this.bindLive(newLive);
        }
    }

    /**
     * The fragment let its room go: no room is ready until the next switchLive, so bindLive no
     * longer pushes models into it.
     */
    public void onRoomReleased() {
        // Until the next switchLive, bindLive stops pushing models into the fragment.
        this.roomReady = false;
    }

    /**
     * Created on first use with the application context, so it does not hold on to this activity.
     */
    public VideoManager getVideoManager() {
        if (videoManager == null) {
            videoManager = new VideoManager(getApplicationContext());
        }
        return videoManager;
    }

    private void enableScroll() {
        // Does nothing while scrollDisabled is set or before the pager exists.
        if (scrollDisabled || viewPager == null) return;
        viewPager.setCanScroll(true);
    }

    private void disableScroll() {
        if (viewPager == null) return;
        viewPager.setCanScroll(false);
    }

    /**
     * Window flag changes are wrapped so any exception is only printed.
     */
    public void enableFullScreen() {
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disableFullScreen() {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * switchLive runs even for a null model, which then only tears down the old room. Room
     * creation is reported only when first_create is set, entry always is, and a missing source
     * gives an empty string.
     */
    public void onEventMainThread(LiveCreatedEvent event) {
        if (event != null) {
            LiveModel liveModel = event.liveModel;
            this.switchLive(liveModel);
            if (liveModel != null) {
                String from = liveModel.fromEntity != null ? liveModel.fromEntity.getUmeng() : "";
                if (liveModel.first_create) {
                    UmengStats.reportCreateRoom(liveModel.show_id + "", from);
                }
                UmengStats.reportEnterRoom(liveModel.show_id + "", from);
            }
        }
    }

}
