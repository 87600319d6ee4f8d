/*
 * Drives the channel entry in a live room: a collapsed badge, and an expanded header from which a
 * drop-down list of the channel's lives opens. Lives arrive in two ways. setTabKey loads a
 * channel's lives into liveList after a two-second delay. onLiveModelChanged asks the server
 * whether the current creator has a channel, then polls that channel's lives into tempLives. A
 * badge click can turn tempLives into liveList, switch the room into channel mode and start a
 * ten-second liveList refresh. EventBus flag events and taps elsewhere in the room hide, restore
 * or dismiss the popup; the view fields stay null until the stub is inflated.
 */
package com.quavatro.cyvozo.business.room.ui.activity.channel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.main.recommend.entity.CoverElement;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecChannel;
import com.quavatro.cyvozo.business.room.RoomConfig;
import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveChannelInfo;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivityDelegate;
import com.quavatro.cyvozo.business.room.ui.bean.LiveModelWrapper;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.room.ui.params.FlagParam;
import com.quavatro.cyvozo.business.room.ui.params.FlagState;
import com.quavatro.cyvozo.business.room.ui.view.ChannelPopupWindow;
import com.quavatro.cyvozo.business.room.util.BackgroundStyler;
import com.quavatro.cyvozo.business.user.search.model.manager.SearchManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveChannel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Works as a delegate of RoomActivity: activity, getHandler, getLiveModel, getRoomId, the expiry
 * time and the channel-room flag all come from the base class.
 */
public class ChannelPresenter extends RoomActivityDelegate implements RoomPresenter {
    
    /**
     * Vertical space kept free when sizing the popup: 70 dp plus 65 dp in pixels, later raised by
     * the status bar height in immersive mode. If dip2px gives 210 px and 195 px at density 3, the
     * offset is 405 px.
     */
    private int panelOffset = DensityUtils.dip2px(AppContextUtils.getAppContext(), 70.0f) + DensityUtils.dip2px(AppContextUtils.getAppContext(), 65.0f);
    
    /**
     * Lives shown in the popup. setTabKey and refreshLiveList fill it from the server, or a badge
     * click takes over tempLives, and then both fields point to the same list object.
     */
    ArrayList<LiveModel> liveList;
    /**
     * Pending channel-info request from onLiveModelChanged; cancelled by dismissChannelPopup and
     * onDestroy.
     */
    private Subscription channelRequest;
    /**
     * Ten-second liveList refresh started by initViews; showChannelPopup cancels it, and initViews
     * calls that first, so this field holds at most one timer.
     */
    private Subscription periodicSubscription;
    /**
     * Ten-second tempLives polling started by onChannelLoaded; stopped when the room switches into
     * channel mode, in dismissChannelPopup and in onDestroy.
     */
    private Subscription refreshSubscription;
    /**
     * Channel found for the current creator. It is null when none is known or after switching to
     * channel mode, and then refreshTempChannelList does nothing.
     */
    private HomeRecChannel channelInfo;
    /**
     * True once the server reports a channel with a non-empty tab key for the current creator;
     * together with isChannelRoom() it decides whether flag events touch the views.
     */
    private boolean hasChannel;
    /**
     * Lives polled for the creator's channel while the room is not in channel mode; a non-empty
     * list lets a badge click switch into channel mode.
     */
    private ArrayList<LiveModel> tempLives;

    private ChannelPopupWindow channelPopup;
    /**
     * Time of the last tempLives request. -1 means none, which makes the gap in
     * refreshTempChannelList larger than any expiry, so the next call fetches at once.
     */
    private long lastLoadTime = -1;
    /**
     * Whether the popup was open when a FlagParam event hid the views, so that the clearing event
     * can open it again.
     */
    private boolean channelShowPending;
    
    /**
     * Wrappers last pushed to the popup by refreshLiveList; isLivesChanged compares each new list
     * against this snapshot.
     */
    private ArrayList<LiveModelWrapper> currentChannelModels = new ArrayList<>();
    
    /**
     * Touch-down position, used by onTouchEvent to tell a tap from a swipe.
     */
    private float downX;
    private float downY;
    /**
     * Guards the one-time stub inflation; the view fields below stay null until it is true.
     */
    private boolean inflated = false;

    private ViewStub channelStub;
    /**
     * Collapsed channel badge; a click on it opens the channel list.
     */
    private View containerView;
    private TextView nameView;
    private TextView labelView;
    private View parentView;
    private View numView;
    private View containerBgView;

    private View bgDisView;
    private TextView nameDisView;
    private TextView labelDisView;
    /**
     * Expanded header shown while the list is open; the popup drops down from it, and a click on
     * it closes the popup.
     */
    private View disView;
    /**
     * Click and dismiss timestamps in milliseconds; onContainerClick does not reopen the list for
     * a click within 300 ms of a dismissal.
     */
    private long lastClickTime = 0L;
    private long lastDismissTime = 0L;

    /**
     * Styling passed to the badge, the header and the popup. readExtras sets it from launch
     * extras, and bindChannelCover overwrites it from the first cover element.
     */
    private String channelText;
    private String bgIcon;
    private String bgImage;
    private String bgColor;
    private ArrayList<String> gradientColors;
    /**
     * Key of the channel whose lives are listed; it comes from launch extras or from the channel
     * info in onChannelLoaded.
     */
    private String tabKey;

    int channelIndex = 0;
    
    /**
     * Runs on the computation scheduler every ten seconds once initViews starts it. It posts to
     * the main handler and reads tabKey only then, so a tab key changed later is picked up.
     */
    private Runnable refreshLiveListTask = new Runnable() {
        public void run() {
            getHandler().post(() -> refreshLiveList(tabKey));
        }
    };
    
    /**
     * Ten-second tick for tempLives, posted to the main handler; refreshTempChannelList itself
     * throttles the request by lastLoadTime.
     */
    private Runnable refreshTempChannelTask = () -> getHandler().post(
            () -> refreshTempChannelList());

    /**
     * Package-private; takes the owning RoomActivity, which the base class keeps as activity.
     */
    ChannelPresenter(@NonNull RoomActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers so that FlagParam and FlagState events reach the onEventMainThread handlers;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        Intent intent = activity.getIntent();
        if (intent != null) {
            // Channel styling and the tab key come in a nested bundle; without it those fields
            // stay null until server data fills them.
            Bundle extras = intent.getBundleExtra("bundle_extra");
            if (extras != null) {
                readExtras(extras);
            }
        }
        // Only the stub is looked up here; the channel views are inflated on first use.
        channelStub = activity.findViewById(R.id.channel_stub);
    }

    @Override
    public String getTabKey() {
        return tabKey;
    }

    /**
     * Used on a tap anywhere in the room; any error from dismiss is logged and swallowed, so it
     * never escapes into touch handling.
     */
    private void dismissPopupSafely() {
        try {
            if (channelPopup != null) {
                channelPopup.dismiss();
            }
        } catch (Throwable e) {
            Logger.error(e.getMessage());
        }
    }

    private void readExtras(Bundle extras) {
        // Missing keys leave the matching fields null.
        bgImage = extras.getString("resource_bg");
        bgColor = extras.getString("resource_bg_color");
        gradientColors = extras.getStringArrayList("channel_res_gradient_color");
        channelText = extras.getString("resource_text");
        bgIcon = extras.getString("resource_icon");
        tabKey = extras.getString("tab_key");
    }

    private void ensureChannelViewInflated() {
        // A ViewStub can be inflated only once, since inflating removes it from the view tree and
        // a second call throws; the flag prevents that.
        if (!inflated) {
            inflated = true;
            View root = channelStub.inflate();
            bindViews(root);
            // Runs once per inflation, so the immersive offset is added to panelOffset only once.
            applyStatusBarOffset(StatusBarUtils.getStatusBarHeight(AppContextUtils.getAppContext()));
        }
    }

    /**
     * Finds both the collapsed badge views and the expanded header views under the inflated root.
     * A click on the badge opens the list; a click on the header closes the popup.
     */
    private void bindViews(View root) {
        containerView = root.findViewById(R.id.channel_container);
        containerView.setOnClickListener(this::onContainerClick);
        
        numView = root.findViewById(R.id.channel_num);
        containerBgView = root.findViewById(R.id.channel_container_bg);

        nameView = root.findViewById(R.id.channel_name);
        labelView = root.findViewById(R.id.channel_label);

        disView = root.findViewById(R.id.channel_container_dis);
        // Dismissing runs the popup's dismiss listener, onPopupDismissed, which stamps the time
        // and returns to the badge.
        disView.setOnClickListener(
                v -> { if (channelPopup != null && channelPopup.isShowing()) { channelPopup.dismiss(); }});
        
        bgDisView = root.findViewById(R.id.channel_container_bg_dis);

        nameDisView = root.findViewById(R.id.channel_name_dis);
        labelDisView = root.findViewById(R.id.channel_label_dis);

        parentView = root.findViewById(R.id.channel_parent);
    }

    /**
     * Handles a badge tap. If the room overlay is shown, the tap only hides the overlay. A tap
     * right after a dismissal is only tracked. Any other tap may first switch the room into
     * channel mode, then opens the list with the current live selected.
     */
    private void onContainerClick(View v) {
        RoomFragment roomFragment = getRoomFragment2();
        if (roomFragment != null && roomFragment.isOverlayShown) {
            roomFragment.hideOverlay(activity, getWindowToken());
        } else {
            try {
                lastClickTime = System.currentTimeMillis();
                // Example: the popup is dismissed at 10 000 ms and the click comes at 10 200 ms.
                // The gap of 200 is at most 300, so only a tracking event with action 1 is sent
                // and the list stays closed; at 10 400 ms the gap is 400 and the list opens.
                if (lastClickTime - lastDismissTime <= 300) {
                    TrackLiveChannel trackLiveChannel = new TrackLiveChannel();
                    trackLiveChannel.action = String.valueOf(1);
                    trackLiveChannel.live_id = getLiveModel().id;
                    trackLiveChannel.live_uid = String.valueOf(getLiveModel().creator.id);
                    Trackers.sendTrackData(trackLiveChannel);    
                } else {
                    // Switch into channel mode: tempLives become the listed lives, and clearing
                    // channelInfo stops refreshTempChannelList. tempLives polling is cancelled and
                    // initViews starts the liveList refresh; a room already in channel mode keeps
                    // its own liveList.
                    if (!CollectionUtils.isEmpty(tempLives) && !isChannelRoom()) {
                        setChannelRoom(true);
                        channelInfo = null;
                        liveList = tempLives;
                        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
                            refreshSubscription.unsubscribe();
                            refreshSubscription = null;
                        }
                        initViews();
                    }

                    if (!CollectionUtils.isEmpty(liveList)) {
                        // Cross-fades from the badge to the header before the popup appears.
                        animateShowDisplay();
                        ArrayList<LiveModelWrapper> channelModels = new ArrayList<>();
                        int pos = 0;
                        // Wraps each live, marks the one equal to the current live as selected and
                        // keeps its index for the popup; if none matches, pos stays 0.
                        for (LiveModel liveModel : liveList) {
                            LiveModelWrapper channelModel = new LiveModelWrapper();
                            if (liveModel.equals(getLiveModel())) {
                                channelModel.selected = true;
                                channelModel.liveModel = liveModel;
                                channelModels.add(channelModel);
                                pos = channelModels.indexOf(channelModel);
                            } else {
                                channelModel.liveModel = liveModel;
                                channelModels.add(channelModel);
                            }
                        }
                        
                        if (channelPopup != null) {
                            channelPopup = null;
                        }
                        
                        final int position = pos;
                        
                        // Usable height is the larger of the content view height and the screen
                        // height minus the navigation bar, so a content view not yet laid out
                        // (height 0) still gives a size. Example: content 0, screen 2340, bar 120
                        // gives 2220; with panelOffset 405 the popup gets 1815 px.
                        int realScreenHeight = Math.max(activity.findViewById(android.R.id.content).getHeight(), 
                                AppContextUtils.getDisplayInfo().getScreenHeight() - ScreenUtils.getNavigationBarHeight(AppContextUtils.getAppContext()));
                        int contentHeight = realScreenHeight - panelOffset;
                        
                        // The last argument is false on this tap path; setTabKey passes true.
                        channelPopup = new ChannelPopupWindow(activity, channelModels, getLiveModel(),
                                tabKey, bgImage, bgColor, gradientColors, bgIcon, channelText, getRoomId(),
                                contentHeight, false);
                        channelPopup.setTouchable(true);
                        channelPopup.setOutsideTouchable(true);
                        channelPopup.setOnDismissListener(() -> onPopupDismissed());
                        // On older platform versions a PopupWindow needs a background before
                        // outside touches dismiss it; an empty bitmap drawable supplies one that
                        // draws nothing.
                        channelPopup.setBackgroundDrawable(new BitmapDrawable(AppContextUtils.getResources(), (Bitmap) null));

                        // Shown on a later main-thread pass, anchored under the header that the
                        // animation made visible, and then given the selected index.
                        getHandler().post(() -> { 
                            channelPopup.showAsDropDown(disView);
                            RoomFragment _roomFragment = getRoomFragment2();
                            if (_roomFragment != null) {
                                _roomFragment.setIconVisible(true);
                            }

                            channelPopup.onChannelPicked(position);
                        });
                        // Action 2 tracks an opened list, action 1 a click swallowed after a
                        // dismissal.
                        TrackLiveChannel trackLiveChannel = new TrackLiveChannel();
                        trackLiveChannel.action = String.valueOf(2);
                        trackLiveChannel.live_id = getLiveModel().id;
                        trackLiveChannel.live_uid = String.valueOf(getLiveModel().creator.id);
                        Trackers.sendTrackData(trackLiveChannel);
                    }
                }
            } catch (Throwable ex) {
                // Any failure, for example from a null current live or creator, is logged and the
                // tap does nothing more.
                Logger.error(ex.getMessage());
            }
        }
    }

    /**
     * In immersive mode the channel row is pushed down by the status bar height, and panelOffset
     * grows by the same amount, which makes every later popup shorter; otherwise nothing changes.
     */
    private void applyStatusBarOffset(int statusBarHeight) {
        if (RoomConfig.isImmersive()) {
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) parentView.getLayoutParams();
            layoutParams.topMargin += statusBarHeight;
            parentView.setLayoutParams(layoutParams);
            panelOffset += statusBarHeight;
        }
    }

    /**
     * Restarts the liveList refresh: showChannelPopup cancels any running timer, then a new one
     * fires first after ten seconds and every ten seconds after that.
     */
    @Override
    public void initViews() {
        showChannelPopup();
        periodicSubscription = RxExecutors.Computation.schedulePeriodically(refreshLiveListTask, 10, 10, TimeUnit.SECONDS);        
    }

    /**
     * Only cancels the periodic liveList refresh and clears the field; it neither builds nor shows
     * a popup, and onDestroy uses it to stop that timer.
     */
    @Override
    public void showChannelPopup() {
        if (periodicSubscription != null && !periodicSubscription.isUnsubscribed()) {
            periodicSubscription.unsubscribe();
            periodicSubscription = null;
        }
    }

    /**
     * Asks the server for the channel of the new live's creator; null lives or creators and
     * creator ids of 0 or less are skipped. If both the outer and the inner response report
     * success, the channel is stored and onChannelLoaded shows the badge; any other reply leaves
     * state unchanged.
     */
    @Override
    public void onLiveModelChanged(LiveModel liveModel) {
        if (liveModel != null && liveModel.creator != null) {
            int id = liveModel.creator.id;
            if (id > 0) {
                this.channelRequest = LiveNetManager.fetchChannelInfo(null, id)
                        .doOnNext(rspInkeDefault -> {
                            if (rspInkeDefault == null || !rspInkeDefault.isSuccess()) {
                                return;
                            }
                            LiveChannelInfo remoteResult = rspInkeDefault.getData();
                            if (remoteResult == null || !remoteResult.isSuccess()) {
                                return;
                            }
                            channelInfo = remoteResult.data;
                            onChannelLoaded();
                        })
                        .subscribe(new DefaultSubscriber("RoomActivity->requestChannel"));
            }
        }
    }

    /**
     * Clears what is known about the previous creator's channel. It hides the badge, cancels the
     * channel request and tempLives polling, and resets hasChannel, channelInfo and tempLives, but
     * leaves the popup and liveList alone. Setting lastLoadTime to -1 makes the next channel fetch
     * its lives at once.
     */
    @Override
    public void dismissChannelPopup() {
        if (containerView != null) {
            containerView.setVisibility(View.GONE);
        }
        lastLoadTime = -1;
        if (channelRequest != null && !channelRequest.isUnsubscribed()) {
            channelRequest.unsubscribe();
            channelRequest = null;
        }
        
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
            refreshSubscription = null;
        }
        
        hasChannel = false;
        channelInfo = null;
        tempLives = null;
        RoomFragment roomFragment = getRoomFragment2();
        if (roomFragment != null) {
            roomFragment.setHasChannel(hasChannel);
        }
    }

    /**
     * Needs a channel with a tab key. It sets the tempLives expiry to 10 000 ms, shows and styles
     * the badge, fetches tempLives once right away and then polls every 10 s.
     */
    private void onChannelLoaded() {
        if (channelInfo == null || TextUtils.isEmpty(channelInfo.tab_key)) {
            return;
        }
        tabKey = channelInfo.tab_key;
        hasChannel = true;
        RoomFragment roomFragment = getRoomFragment2();
        if (roomFragment != null) {
            roomFragment.setHasChannel(hasChannel);
        }
        setExpireTime(10000);
        bindChannelCover();
        refreshTempChannelList();
        refreshSubscription = RxExecutors.Computation.schedulePeriodically(refreshTempChannelTask, 10000, 10000, TimeUnit.MILLISECONDS);
    }

    /**
     * Fetches the channel's lives into tempLives once at least getExpireTime() ms have passed
     * since the last request. With expiry 10 000, a last request at 50 000 and a tick at 59 990
     * give a gap of 9 990, so nothing is sent; at 69 990 the gap is 19 990 and a request goes out.
     */
    private void refreshTempChannelList() {
        if (channelInfo == null || TextUtils.isEmpty(channelInfo.tab_key)) {
            return;
        }
        long gap = System.currentTimeMillis() - lastLoadTime;
        if (gap >= getExpireTime()) {
            // The timestamp is set before the reply arrives, so a failed request still waits a
            // full period before the next try.
            lastLoadTime = System.currentTimeMillis();
            SearchManager.getInstance()
                    .getHomePageByKeyword(channelInfo.tab_key)
                    .doOnNext(rsp -> {
                        if (rsp.isSuccess() && rsp.getData() != null) {
                            HomePageResultModel homePageResultModel = rsp.getData();
                            if (homePageResultModel != null && homePageResultModel.dm_error == 0) {
                                ArrayList<LiveModel> lives = homePageResultModel.lives;
                                // An empty reply keeps the previous tempLives and labels.
                                if (!CollectionUtils.isEmpty(lives)) {
                                    tempLives = lives;
                                    // The short label sits on the badge and the long one on the
                                    // header; both show the live count.
                                    labelView.setText(AppContextUtils.getString(R.string.channel_live_short, String.valueOf(lives.size())));
                                    labelDisView.setText(AppContextUtils.getString(R.string.channel_live, String.valueOf(lives.size())));
                                }
                            }
                        }
                    }).subscribe(new DefaultSubscriber("RoomActivity->getTempChannelList")); 
        }
    }

    /**
     * Inflates the views if needed and shows the badge at full opacity unless the share dialog is
     * open or landscape cleaning is active; the header is always hidden here. Styling comes from
     * the first cover element only, and an empty resource list keeps the styling from the launch
     * extras.
     */
    private void bindChannelCover() {
        ensureChannelViewInflated();
        RoomFragment roomFragment = getRoomFragment2();
        if (roomFragment == null || (!roomFragment.isShareDialogShowing() && !roomFragment.isLandscapeCleaned())) {
            containerView.clearAnimation();
            containerView.setAlpha(1.0f);
            containerView.setVisibility(View.VISIBLE);
        }
        disView.setVisibility(View.GONE);
        ArrayList<CoverElement> resource = channelInfo.resource;
        if (!CollectionUtils.isEmpty(resource)) {
            CoverElement coverElement = resource.get(0);
            if (coverElement != null) {
                bgImage = coverElement.bg_image;
                bgColor = coverElement.bg_color;
                gradientColors = coverElement.gradient_color;
                channelText = coverElement.text;
                BackgroundStyler.applyDiagonalRoundedBackground(containerBgView, bgColor, 3);
                BackgroundStyler.applyGradientBackground(bgDisView, gradientColors, 3);
                BackgroundStyler.applyTopRoundedBackground(numView, bgColor, 3);
                labelDisView.setBackgroundColor(BackgroundStyler.parseColorString(bgColor));
                if (!TextUtils.isEmpty(channelText)) {
                    nameView.setText(channelText);
                    nameDisView.setText(channelText);
                } else {
                    nameView.setText("");
                    nameDisView.setText("");
                }
                ArrayList<String> icon = coverElement.icon;
                // Only the first icon is kept; the popup receives it as bgIcon.
                if (!CollectionUtils.isEmpty(icon)) { this.bgIcon = icon.get(0); }
            }
        }
    }

    /**
     * Loads the channel's lives two seconds after the call, then shows the header and, unless the
     * popup reports it was shown today, opens the list on its own. With fewer than two lives, or
     * with a popup on screen, only the header and labels are updated. The argument is used for the
     * request only; the tabKey field is not changed.
     */
    @Override
    public void setTabKey(final String tab_key) {
        Subscription subscribe = Observable.timer(2, TimeUnit.SECONDS)
                .flatMap((aLong) -> SearchManager.getInstance().getHomePageByKeyword(tab_key))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The subscriber is raw, so each item is cast to the response type of
                        // getHomePageByKeyword.
                        ObjectResponse<HomePageResultModel> rsp = (ObjectResponse<HomePageResultModel>) o;
                        if (rsp.isSuccess() && rsp.getData() != null) {
                            HomePageResultModel homePageResultModel = rsp.getData();
                            if (homePageResultModel != null && homePageResultModel.dm_error == 0) {
                                try {
                                    if (!CollectionUtils.isEmpty(homePageResultModel.lives)) {
                                        liveList = homePageResultModel.lives;
                                        ensureChannelViewInflated();
                                        if (!CollectionUtils.isEmpty(liveList)) {
                                            // The header replaces the badge while the list is
                                            // prepared.
                                            containerView.setVisibility(View.GONE);
                                            disView.clearAnimation();
                                            disView.setAlpha(1.0f);
                                            disView.setVisibility(View.VISIBLE);
                                            BackgroundStyler.applyDiagonalRoundedBackground(containerBgView, bgColor, 3);
                                            BackgroundStyler.applyGradientBackground(bgDisView, gradientColors, 3);
                                            BackgroundStyler.applyTopRoundedBackground(numView, bgColor, 3);
                                            if (!TextUtils.isEmpty(channelText)) {
                                                nameView.setText(channelText);
                                                nameDisView.setText(channelText);
                                            } else {
                                                nameView.setText("");
                                                nameDisView.setText("");
                                            }
                                            // The count here is taken from getLiveModelList()
                                            // rather than from liveList.
                                            String size = String.valueOf(getLiveModelList().size());
                                            labelView.setText(AppContextUtils.getString(R.string.channel_live_short, size));
                                            labelDisView.setText(AppContextUtils.getString(R.string.channel_live, size));
                                            labelDisView.setBackgroundColor(BackgroundStyler.parseColorString(bgColor));
                                            int position = 0;
                                            // Opening the list on its own needs at least two lives
                                            // and no popup on screen.
                                            if (liveList.size() > 1 && (channelPopup == null || !channelPopup.isShowing())) {
                                                // rotate the list so that the current live comes first
                                                int index = liveList.indexOf(getLiveModel());
                                                // Example: lives [A, B, C, D] with the current live
                                                // C at index 2 become [C, D, A, B], and the selected
                                                // position becomes 0. If the current live is already
                                                // first (index 0) or absent (-1), the order is kept.
                                                if (index > 0) {
                                                    ArrayList<LiveModel> result = new ArrayList<>();
                                                    for (int i = index; i < liveList.size(); i++) {
                                                        result.add(liveList.get(i));
                                                    }
                                                    for (int i = 0; i < index; i++) {
                                                        result.add(liveList.get(i));
                                                    }
                                                    liveList = result;
                                                }
                                                ArrayList<LiveModelWrapper> channelModels = new ArrayList<>();
                                                for (LiveModel liveModel : liveList) {
                                                    LiveModelWrapper channelModel = new LiveModelWrapper();
                                                    if (liveModel.equals(getLiveModel())) {
                                                        channelModel.selected = true;
                                                        channelModel.liveModel = liveModel;
                                                        channelModels.add(channelModel);
                                                        position = channelModels.indexOf(channelModel);
                                                    } else {
                                                        channelModel.liveModel = liveModel;
                                                        channelModels.add(channelModel);
                                                    }
                                                    // Appends without clearing. After repeated calls the
                                                    // snapshot can be longer than the list, and the next
                                                    // isLivesChanged then reports a change.
                                                    currentChannelModels.add(channelModel);    
                                                }
                                                
                                                final int _position = position;
                                                
                                                int realScreenHeight = Math.max(activity.findViewById(android.R.id.content).getHeight(), 
                                                        AppContextUtils.getDisplayInfo().getScreenHeight() - ScreenUtils.getNavigationBarHeight(AppContextUtils.getAppContext()));
                                                int contentHeight = realScreenHeight - panelOffset;
                                                
                                                channelPopup =  new ChannelPopupWindow(activity, channelModels, getLiveModel(),
                                                                tabKey, bgImage, bgColor, gradientColors, bgIcon, channelText, getRoomId(),
                                                                contentHeight, true);
                                                channelPopup.setTouchable(true);
                                                channelPopup.setOutsideTouchable(true);
                                                channelPopup.setOnDismissListener(() -> onPopupDismissed());
                                                channelPopup.setBackgroundDrawable(
                                                        new BitmapDrawable(AppContextUtils.getResources(), (Bitmap) null));
                                                // The selection is set before showing; the show
                                                // itself waits for a later main-thread pass.
                                                channelPopup.selectChannel(_position);
                                                getHandler().post(() -> {
                                                    RoomFragment roomFragment = getRoomFragment2();
                                                    // When isShownToday() is true, the list is not
                                                    // opened: the header is swapped back for the badge,
                                                    // which stays hidden while the share dialog or
                                                    // landscape cleaning is active.
                                                    if (!channelPopup.isShownToday()) {
                                                        channelPopup.showAsDropDown(disView);
                                                        if (roomFragment != null) {
                                                            roomFragment.setIconVisible(true);
                                                        }
                                                        channelPopup.onChannelPicked(_position);
                                                    } else {
                                                        disView.setVisibility(View.GONE);
                                                        disView.clearAnimation();
                                                        disView.setAlpha(1.0f);
                                                        containerView.clearAnimation();
                                                        containerView.setAlpha(1.0f);
                                                        if (roomFragment != null && (roomFragment.isShareDialogShowing() || roomFragment.isLandscapeCleaned())) {
                                                            containerView.setVisibility(View.GONE);
                                                        } else {
                                                            containerView.setVisibility(View.VISIBLE);
                                                        }
                                                        if (roomFragment != null) {
                                                            roomFragment.setIconVisible(false);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } catch (Throwable ex) {
                                    // Errors in handling are printed and otherwise ignored;
                                    // request errors reach the empty onError below and are dropped
                                    // too.
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        
                    }

                    @Override
                    public void onError(Throwable e) {
                        
                    }
                });
        // The subscription is not stored in a field; its only cancel hook is this unsubscribe
        // reference handed to postWhenReady.
        postWhenReady(subscribe::unsubscribe);
    }

    /**
     * Runs whenever the popup closes, however it was closed. In channel mode the header fades back
     * into the badge; otherwise both channel views are hidden. The time is recorded for the 300 ms
     * click guard.
     */
    private void onPopupDismissed() {
        lastDismissTime = System.currentTimeMillis();
        if (isChannelRoom()) {
            animateHideDisplay();
        } else {
            disView.setVisibility(View.GONE);
            containerView.setVisibility(View.GONE);
        }
        RoomFragment roomFragment = getRoomFragment2();
        if (roomFragment != null) {
            roomFragment.setIconVisible(false);
        }
    }

    /**
     * Cross-fade over 400 ms: the header fades in from 0 while the badge fades out from 1, and at
     * the end the badge is set GONE so it takes no more clicks.
     */
    private void animateShowDisplay() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator displayAlpha = ObjectAnimator.ofFloat(disView, "alpha", 0.0f, 1.0f);
        ObjectAnimator containerViewAlpha = ObjectAnimator.ofFloat(containerView, "alpha", 1.0f, 0.0f);
        displayAlpha.setDuration(400);
        containerViewAlpha.setDuration(400);
        animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                 public void onAnimationStart(Animator animation) {
                    // Makes the header visible and clears leftover animations and alphas before
                    // the animators drive both views.
                    disView.clearAnimation();
                    disView.setAlpha(1.0f);
                    disView.setVisibility(View.VISIBLE);
                    
                    containerView.clearAnimation();
                    containerView.setAlpha(1.0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    containerView.setVisibility(View.GONE);
                }
                
                @Override
                public void onAnimationCancel(Animator animation) { }
                @Override
                public void onAnimationRepeat(Animator animation) { }
        });
        animatorSet.playTogether(displayAlpha, containerViewAlpha);
        animatorSet.start();
    }
    
    /**
     * Reverse cross-fade over 400 ms from header to badge. The badge is shown at the start unless
     * the share dialog or landscape cleaning hides it, and checked again at the end, where it is
     * also hidden once the room is out of channel mode.
     */
    private void animateHideDisplay() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator displayAlpha = ObjectAnimator.ofFloat(disView, "alpha", 1.0f, 0.0f);
        ObjectAnimator containerViewAlpha = ObjectAnimator.ofFloat(containerView, "alpha", 0.0f, 1.0f);
        displayAlpha.setDuration(400);
        containerViewAlpha.setDuration(400);

        animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                 public void onAnimationStart(Animator animation) {
                    RoomFragment roomFragment = getRoomFragment2();
                    if (roomFragment != null && (roomFragment.isShareDialogShowing() || roomFragment.isLandscapeCleaned())) {
                        containerView.setVisibility(View.GONE);
                    } else {
                        containerView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Alphas return to 1 so that later visibility changes show fully opaque views.
                    disView.setVisibility(View.GONE);
                    disView.clearAnimation();
                    disView.setAlpha(1.0f);
                    
                    containerView.clearAnimation();
                    containerView.setAlpha(1.0f);
                    RoomFragment roomFragment = getRoomFragment2();
                    if (roomFragment != null && (roomFragment.isShareDialogShowing() || roomFragment.isLandscapeCleaned() || !isChannelRoom())) {
                        containerView.setVisibility(View.GONE);
                    } else {
                        containerView.setVisibility(View.VISIBLE);
                    }
                }
                
                @Override
                public void onAnimationCancel(Animator animation) { }
                @Override
                public void onAnimationRepeat(Animator animation) { }
        });
        animatorSet.playTogether(displayAlpha, containerViewAlpha);
        animatorSet.start();
    }

    /**
     * Refreshes liveList for the channel room; it is skipped unless isRoomFlagSet() is true and a
     * tab key is given. The reply restyles the views, updates the counts and picks what shows:
     * nothing under the share dialog or landscape cleaning, the header while the popup is open,
     * the badge otherwise. The popup's models are replaced only when isLivesChanged sees a
     * difference.
     */
    private void refreshLiveList(String tab_key) {
        if (!isRoomFlagSet() || TextUtils.isEmpty(tab_key)) { return; }
        SearchManager.getInstance()
                .getHomePageByKeyword(tab_key)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        ObjectResponse<HomePageResultModel> rsp = (ObjectResponse<HomePageResultModel>) o;
                        if (rsp.isSuccess() && rsp.getData() != null) {
                            HomePageResultModel homePageResultModel = rsp.getData();
                            if (homePageResultModel != null && homePageResultModel.dm_error == 0) {
                                try {
                                    if (!CollectionUtils.isEmpty(homePageResultModel.lives)) {
                                        liveList = homePageResultModel.lives;
                                        ensureChannelViewInflated();
                                        disView.clearAnimation();
                                        disView.setAlpha(1.0f);
                                        containerView.clearAnimation();
                                        containerView.setAlpha(1.0f);
                                        if (!CollectionUtils.isEmpty(liveList)) {
                                            RoomFragment roomFragment = getRoomFragment2();
                                            if (roomFragment != null && (roomFragment.isShareDialogShowing() || roomFragment.isLandscapeCleaned())) {
                                                containerView.setVisibility(View.GONE);
                                                disView.setVisibility(View.GONE);
                                            } else {
                                                if (channelPopup != null && channelPopup.isShowing()) {
                                                    containerView.setVisibility(View.GONE);
                                                    disView.setVisibility(View.VISIBLE);
                                                } else {
                                                    disView.setVisibility(View.GONE);
                                                    containerView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            BackgroundStyler.applyDiagonalRoundedBackground(containerBgView, bgColor, 3);
                                            BackgroundStyler.applyGradientBackground(bgDisView, gradientColors, 3);
                                            BackgroundStyler.applyTopRoundedBackground(numView, bgColor, 3);
                                            if (!TextUtils.isEmpty(channelText)) {
                                                nameView.setText(channelText);
                                                nameDisView.setText(channelText);
                                            } else {
                                                nameView.setText("");
                                                nameDisView.setText("");
                                            }
                                            labelView.setText(AppContextUtils.getString(R.string.channel_live_short, 
                                                    String.valueOf(liveList.size())));
                                            labelDisView.setText(AppContextUtils.getString(R.string.channel_live, 
                                                    String.valueOf(liveList.size())));

                                            ArrayList<LiveModelWrapper> channelModels = new ArrayList<>();
                                            int position = 0;
                                            for (LiveModel liveModel : liveList) {
                                                LiveModelWrapper channelModel = new LiveModelWrapper();
                                                if (liveModel.equals(getLiveModel())) {
                                                    channelModel.selected = true;
                                                    channelModel.liveModel = liveModel;
                                                    channelModels.add(channelModel);
                                                    position = channelModels.indexOf(channelModel);
                                                } else {
                                                    channelModel.liveModel = liveModel;
                                                    channelModels.add(channelModel);
                                                }
                                            }
                                            
                                            // Example: a snapshot of 5 wrappers and 5 new ones
                                            // that compare equal leaves the popup untouched; 5
                                            // against 6 always counts as a change.
                                            boolean isLivesChange = isLivesChanged(channelModels);
                                            if (isLivesChange) {
                                                // The snapshot is rebuilt from separate wrapper
                                                // objects, so the next comparison relies on the
                                                // wrappers' equals.
                                                currentChannelModels.clear();
                                                for (LiveModel liveModel : liveList) {
                                                    LiveModelWrapper channelModel = new LiveModelWrapper();
                                                    if (liveModel.equals(getLiveModel())) {
                                                        channelModel.selected = true;
                                                        channelModel.liveModel = liveModel;
                                                    } else {
                                                        channelModel.liveModel = liveModel;
                                                    }
                                                    currentChannelModels.add(channelModel);    
                                                }
                                                // Without a popup, only the snapshot is updated.
                                                if (channelPopup != null) {
                                                    channelPopup.setCurrentLiveInfo(getLiveModel());
                                                    channelPopup.setModels(channelModels);
                                                    channelPopup.selectModel(getLiveModel());
                                                }
                                            }
                                        }
                                    }
                                } catch (Throwable ex) {
                                    Logger.error(ex.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        
                    }

                    @Override
                    public void onError(Throwable e) {
                        
                    }
                });
    }

    /**
     * Returns true when there is no previous snapshot, when the sizes differ, or when the lists
     * are not equal element by element; only lists of equal size reach the equals check.
     */
    private boolean isLivesChanged(ArrayList<LiveModelWrapper> data) {
        boolean isChanged = true;
        if (!CollectionUtils.isEmpty(this.currentChannelModels)) {
            int lastSize = this.currentChannelModels.size();
            int currentSize = data.size();
            if (lastSize == currentSize) {
                isChanged = !this.currentChannelModels.equals(data);
            }
        }
        return isChanged;
    }

    /**
     * EventBus delivers this on the main thread; a FlagParam hides the channel views while its
     * flag is set and restores them when it clears.
     */
    public void onEventMainThread(FlagParam event) {
        handleFlagParam(event);
    }

    /**
     * Acts only in a channel room or when a channel is known, and only after inflation. A set flag
     * hides both views, remembers whether the popup was open and dismisses it. A cleared flag
     * resets alphas, shows the header or the badge, and builds and shows a new popup at once if
     * one was open.
     */
    private void handleFlagParam(FlagParam event) {
        if (event != null && (isChannelRoom() || hasChannel)
                && containerView != null) {
            try {
                if (event.flag) {
                    containerView.setVisibility(View.GONE);
                    disView.setVisibility(View.GONE);
                    if (channelPopup != null) {
                        this.channelShowPending = channelPopup.isShowing();
                        // This dismiss also runs onPopupDismissed through the dismiss listener;
                        // that stamps lastDismissTime and, in channel mode, starts the fade back
                        // to the badge.
                        if (channelPopup.isShowing()) { channelPopup.dismiss(); }
                    } else {
                        this.channelShowPending = false;
                    }
                } else {
                    disView.clearAnimation();
                    disView.setAlpha(1.0f);
                    containerView.clearAnimation();
                    containerView.setAlpha(1.0f);
                    // The header is chosen only in channel mode; the reopening below depends only
                    // on channelShowPending and a non-empty liveList.
                    if (isChannelRoom() && this.channelShowPending) {
                        containerView.setVisibility(View.GONE);
                        disView.setVisibility(View.VISIBLE);
                    } else {
                        disView.setVisibility(View.GONE);
                        containerView.setVisibility(View.VISIBLE);
                    }
                    if (this.channelShowPending && !CollectionUtils.isEmpty(liveList)) {
                        ArrayList<LiveModelWrapper> channelModels = new ArrayList<>();
                        int pos = 0;
                        for (LiveModel liveModel : liveList) {
                            LiveModelWrapper channelModel = new LiveModelWrapper();
                            if (liveModel.equals(getLiveModel())) {
                                channelModel.selected = true;
                                channelModel.liveModel = liveModel;
                                channelModels.add(channelModel);
                                pos = channelModels.indexOf(channelModel);
                            } else {
                                channelModel.liveModel = liveModel;
                                channelModels.add(channelModel);
                            }
                        }
                        
                        // Any previous popup is closed and dropped before a new one is built.
                        if (channelPopup != null) {
                            if (channelPopup.isShowing()) { channelPopup.dismiss(); }
                            channelPopup = null;
                        }
                        
                        final int position = pos;
                        
                        int realScreenHeight = Math.max(activity.findViewById(android.R.id.content).getHeight(), 
                                AppContextUtils.getDisplayInfo().getScreenHeight() - ScreenUtils.getNavigationBarHeight(AppContextUtils.getAppContext()));
                        int contentHeight = realScreenHeight - panelOffset;
                        
                        channelPopup = new ChannelPopupWindow(activity, channelModels, getLiveModel(),
                                tabKey, bgImage, bgColor, gradientColors, bgIcon, channelText, getRoomId(),
                                contentHeight, false);
                        channelPopup.setTouchable(true);
                        channelPopup.setOutsideTouchable(true);
                        channelPopup.setOnDismissListener(() -> onPopupDismissed());
                        channelPopup.setBackgroundDrawable(new BitmapDrawable(AppContextUtils.getResources(), (Bitmap) null));
                        // Unlike the tap path, the popup is shown at once instead of being posted
                        // to the handler.
                        channelPopup.showAsDropDown(disView);
                        RoomFragment roomFragment = getRoomFragment2();
                        if (roomFragment != null) {
                            roomFragment.setIconVisible(true);
                        }
                        channelPopup.onChannelPicked(position);
                    }
                }
            } catch (Throwable ex) { Logger.error(ex.getMessage()); }
        }
    }

    /**
     * FlagState events show or hide the badge; they are ignored until the views are inflated.
     */
    public void onEventMainThread(FlagState event) {
        handleFlagState(event);
    }

    private void handleFlagState(FlagState event) {
        if (event == null || !inflated) { return; }
        if (containerView != null) {
            containerView.clearAnimation();
            containerView.setAlpha(1.0f);
            if (event.flag && (isChannelRoom() || hasChannel)) {
                containerView.setVisibility(View.VISIBLE);
            } else {
                // Hiding while the popup is open dismisses it instead, and onPopupDismissed then
                // decides which views to hide.
                if (channelPopup != null && channelPopup.isShowing()) {
                    channelPopup.dismiss();
                } else {
                    containerView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Dismisses the popup on a tap anywhere: down and up must be less than 100 px apart on both
     * axes. Example: down at (200, 300) and up at (260, 350) move 60 and 50, so the popup closes;
     * up at (350, 300) moves 150 horizontally and counts as a swipe.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float upX = event.getX();
            float upY = event.getY();
            if (Math.abs(upX - downX) < 100 && Math.abs(upY - downY) < 100) {
                dismissPopupSafely();
            }
        }
    }

    /**
     * Stops EventBus delivery, the channel request, the tempLives polling and, through
     * showChannelPopup, the liveList refresh, then empties liveList; the popup itself is dropped
     * by releaseResources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (channelRequest != null && !channelRequest.isUnsubscribed()) {
            channelRequest.unsubscribe();
            channelRequest = null;
        }
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
            refreshSubscription = null;
        }
        showChannelPopup();
        // clear() empties the list object itself, so tempLives is emptied as well when both fields
        // point to it.
        if (liveList != null) { liveList.clear(); liveList = null; }
    }

    @Override
    public ChannelPopupWindow getChannelPopupWindow() {
        return channelPopup;
    }

    /**
     * Closes a visible popup and drops the reference; the dismiss still fires onPopupDismissed.
     */
    @Override
    public void releaseResources() {
        if (channelPopup != null && channelPopup.isShowing()) { channelPopup.dismiss(); }
        channelPopup = null;
    }

    /**
     * Drops the listed lives until a setTabKey or refreshLiveList reply fills liveList again;
     * until then a badge click in a channel room opens nothing.
     */
    @Override
    public void onRoomLoaded() {
        if (liveList != null) { liveList.clear(); liveList = null; }
    }
    
    /**
     * May return null when the activity has no live fragment; every caller here checks for null
     * before use.
     */
    @Nullable
    private RoomFragment getRoomFragment2() {
        RoomActivity activity = getActivity();
        return (RoomFragment) activity.liveFragment;
    }
}
