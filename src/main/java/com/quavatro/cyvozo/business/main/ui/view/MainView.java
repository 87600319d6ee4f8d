/*
 * Hosts the main screen: a bottom tab bar and three fragments sharing one container, where
 * position 0 is the message list, 1 the hall and 2 the user's own page. Tab clicks, GoToHallEvent
 * posts and restarts all end in one of three show methods. Each one adds its fragment on first
 * use, refreshes it if already visible, or shows it and hides the other two, then resets the
 * player's unread state. The view is registered on EventBus only while attached, posts its
 * foreground state on resume and hide, and answers the presenter's callbacks for session retry,
 * errors and live-room creation.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarView;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.imchat.fragment.IMChatFragment;
import com.quavatro.cyvozo.business.main.home.ui.fragment.HomeFragment;
import com.quavatro.cyvozo.business.main.presenter.HomePresenter;
import com.quavatro.cyvozo.business.main.ui.callback.HomeView;
import com.quavatro.cyvozo.business.main.ui.StatusBarAnimator;
import com.quavatro.cyvozo.business.main.ui.listener.RetryView;
import com.quavatro.cyvozo.business.push.handler.PushPayload;
import com.quavatro.cyvozo.business.shortvideo.ui.dialog.LiveChooseDialog;
import com.quavatro.cyvozo.business.tab.model.remote.LivePlayerManager;
import com.quavatro.cyvozo.business.user.account.ui.MyFragment;
import com.quavatro.cyvozo.common.helper.StatusBarHelper;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.common.widget.listener.OnCheckedChangeListener;
import com.quavatro.cyvozo.common.widget.view.BadgeView;
import com.quavatro.cyvozo.mechanism.event.GoToHallEvent;
import com.quavatro.cyvozo.mechanism.event.IntValueEvent;
import com.quavatro.cyvozo.mechanism.event.PageIndex;
import com.quavatro.cyvozo.mechanism.event.PageTarget;
import com.quavatro.cyvozo.mechanism.event.TabSelectEvent;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallTabVisit;
import com.quavatro.cyvozo.mechanism.user.LoginFlag;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.prelive.PreLiveViewContract;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class MainView extends CyvoZoBaseView implements HomeView, RetryView, MainTabHost.TabSwitchGuard, LiveChooseDialog.LiveChooseListener, OnCheckedChangeListener, PreLiveViewContract {
    /**
     * This field is static, so every instance shares one value: the position of the last tab
     * shown. Each show method sets it first, so it changes even when the fragment work after it
     * throws.
     */
    public static int currentTab = 1;
    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private MyFragment myFragment;
    private IMChatFragment imChatFragment;
    /**
     * The same tags are used when each fragment is added, so removeFragmentsByTag can still find
     * fragments the manager holds after the fields pointing at them are lost, such as fragments
     * the activity restored itself.
     */
    private List<String> fragmentTags = Arrays.asList("fragment_my", "fragment_hall", "fragment_msg");
    private MainTabHost tabHost;
    private boolean isForeground;
    /**
     * Detaching removes every callback and message queued on this handler.
     */
    private Handler handler = new Handler();
    private View bottomTabContainer;

    public MainView(Context context) {
        super(context);
    }

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private HomePresenter presenter = new HomePresenter(this);

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.main);
        initViews();
        presenter.recheckSession();
    }

    private int initialTab = 3;

    /**
     * MainActivity calls this once the view is its content: the hall is the first page shown, as
     * after a restart.
     */
    public void initView() {
        // The hall is shown directly rather than through onCheckedChanged, which switches
        // fragments only when byUser is true.
        showHallFragment();
        tabHost.setChecked(1);
    }

    private void initViews() {
        tabHost = (MainTabHost) findViewById(R.id.tab_host);
        tabHost.setOnCheckedChangeListener(this);
        bottomTabContainer = findViewById(R.id.bottom_tab_container);
        tabHost.setClickableCheck(this);
        // The host must be a FragmentActivity, or this throws ClassCastException. The fragments
        // live in that activity's support manager.
        fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        // The status bar view is created and handed to StatusBarAnimator only when translucency is
        // supported. Otherwise the animator's show and hide calls in onCheckedChanged get no view
        // from here.
        if (StatusBarHelper.isTranslucentSupported()) {
            RelativeLayout rootView = (RelativeLayout) findViewById(R.id.main_root_view);
            StatusBarView mStatusBarView = StatusBarHelper.createStatusBarView((Activity) getContext(), Color.parseColor("#261B222E"));
            rootView.addView(mStatusBarView);
            StatusBarAnimator.getInstance().setStatusBarView(mStatusBarView);
            StatusBarHelper.showStatusBar((Activity) getContext());
        }
        tabHost.setMsgBadgeView((BadgeView) findViewById(R.id.main_tab_msg_red));
    }

    private String mainTabSource = "";

    @Override
    public void onHide() {
        super.onHide();
        // isForeground and the posted IntValueEvent move together: 0 when hidden, 1 on resume, for
        // any EventBus subscriber tracking the page state.
        isForeground = false;
        IntValueEvent event = new IntValueEvent();
        event.value = 0;
        EventBus.getDefault().post(event);
    }

    private long lastClickTime = 0l;

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        IntValueEvent event = new IntValueEvent();
        event.value = 1;
        EventBus.getDefault().post(event);
        // Refreshes the me-tab badge each time the page comes back.
        tabHost.updateMeBadge();
    }

    /**
     * Discards every tab fragment and starts again from the hall. Fragments are removed by tag,
     * and the fields are cleared so each show method creates a new instance. The manager is
     * fetched again if it was never set.
     */
    public void onRestart() {
        if (fragmentManager == null) {
            fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        }
        removeFragmentsByTag();
        homeFragment = null;
        myFragment = null;
        imChatFragment = null;
        showHallFragment();
        tabHost.setChecked(1);
    }

    private void removeFragmentsByTag() {
        for (String tag : fragmentTags) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                // commitAllowingStateLoss lets the removal run even after the activity has saved
                // its state, where commit would throw IllegalStateException. The cost is that such
                // a change can be lost if the activity is later restored.
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registration from onAttachedToWindow, so the bus stops delivering events to a
        // detached view. It also clears pending handler work and the animator's state.
        unregisterEventBus();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        StatusBarAnimator.getInstance().reset();
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onCheckedChanged(int checkedPosition, boolean byUser) {
        // Runs for every checked change, including programmatic ones: the status bar is hidden
        // when LoginFlag is ready and shown otherwise.
        if (LoginFlag.getInstance().getReady()) {
            StatusBarHelper.hideStatusBar((Activity) getContext());
            StatusBarAnimator.getInstance().hideStatusBar();
        } else {
            StatusBarHelper.showStatusBar((Activity) getContext());
            StatusBarAnimator.getInstance().showStatusBar();
        }

        // Only user clicks switch fragments here. Code that calls setChecked also calls the
        // matching show method itself, as initView, onRestart and the GoToHallEvent handler do.
        if (byUser == true) {
            switch (checkedPosition) {
                case 0:
                    showMessageFragment();
                    // Opening the message tab clears its badge.
                    tabHost.setTabBadge(0, false);
                    break;
                case 1:
                    showHallFragment();
                    break;
                case 2:
                    // Only the user page sends a tab-visit event here, with tab key uc and an
                    // empty city and gender.
                    TrackHallTabVisit ucHallTabVisit = new TrackHallTabVisit();
                    ucHallTabVisit.tab_key = "uc";
                    ucHallTabVisit.city = "";
                    ucHallTabVisit.gender = "";
                    Trackers.sendTrackData(ucHallTabVisit);
                    showMyFragment();
                    break;
            }
        }
    }

    @Override
    public void retry() {
        // Handles an expired session in this order: a toast, a local logout, then the login screen
        // with source SESSION_EXPIRE.
        ToastUtils.show(ResourceUtils.getString(R.string.login_session_timeout));
        UserManager.getInstance().logout();
        ServiceCenter.resolve(LoginService.class).openLoginFrom(getContext(), "SESSION_EXPIRE");
    }

    private void resetUnreadState() {
        // Each show method calls this at its end, so the player manager's last time, previous
        // action and state are reset on every tab change, including a re-tap on a tab that is
        // already visible.
        LivePlayerManager.getInstance().markLastTime();
        LivePlayerManager.getInstance().updatePreAction("4");
        LivePlayerManager.getInstance().reset();
    }

    private void showHallFragment() {
        try {
            currentTab = 1;
            EventBus.getDefault().post(new PageIndex(1));
            // There are three cases. First use adds the fragment under its tag and hides the
            // others. A re-tap on a visible hall reloads its current tab. Otherwise the hidden
            // fragment is shown and its onResume is called by hand, since a show transaction does
            // not resume it, and then the others are hidden.
            if (homeFragment == null) {
                homeFragment = HomeFragment.newInstance();
                fragmentManager.beginTransaction().add(R.id.fragment_container, homeFragment, "fragment_hall").commitAllowingStateLoss();
                hideFragment(myFragment);
                hideFragment(imChatFragment);
            } else if (homeFragment.isVisible()) {
                homeFragment.reloadCurrentTab();
            } else {
                fragmentManager.beginTransaction().show(homeFragment).commitAllowingStateLoss();
                homeFragment.onResume();
                hideFragment(myFragment);
                hideFragment(imChatFragment);
            }
            resetUnreadState();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void showMyFragment() {
        try {
            // The same three cases as showHallFragment apply here; a re-tap on the visible page
            // calls refreshMine.
            currentTab = 2;
            EventBus.getDefault().post(new PageIndex(2));
            if (myFragment == null) {
                myFragment = new MyFragment();
                fragmentManager.beginTransaction().add(R.id.fragment_container, myFragment, "fragment_my").commitAllowingStateLoss();
                hideFragment(homeFragment);
                hideFragment(imChatFragment);
            } else if (myFragment.isVisible()) {
                myFragment.refreshMine();
            } else {
                fragmentManager.beginTransaction().show(myFragment).commitAllowingStateLoss();
                myFragment.onResume();
                hideFragment(homeFragment);
                hideFragment(imChatFragment);
            }
            resetUnreadState();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void showMessageFragment() {
        try {
            // The same three cases apply here; the chat fragment is built with "hall" and "0", and
            // a re-tap calls refreshTab.
            currentTab = 0;
            EventBus.getDefault().post(new PageIndex(0));
            if (imChatFragment == null) {
                imChatFragment = IMChatFragment.newInstance("hall", "0");
                fragmentManager.beginTransaction().add(R.id.fragment_container, imChatFragment, "fragment_msg").commitAllowingStateLoss();
                hideFragment(homeFragment);
                hideFragment(myFragment);
            } else if (imChatFragment.isVisible()) {
                imChatFragment.refreshTab();
            } else {
                fragmentManager.beginTransaction().show(imChatFragment).commitAllowingStateLoss();
                imChatFragment.onResume();
                hideFragment(homeFragment);
                hideFragment(myFragment);
            }
            resetUnreadState();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Pauses a visible fragment by hand before hiding it, as the counterpart of the manual
     * onResume in the show methods. A fragment that was never created, or a missing manager, is
     * ignored. Each hide is its own transaction.
     */
    private void hideFragment(Fragment hideFragment) {
        if (hideFragment != null && fragmentManager != null) {
            if (hideFragment.isVisible()) {
                hideFragment.onPause();
            }
            fragmentManager.beginTransaction().hide(hideFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerEventBus();
    }

    /**
     * EventBus calls this on the main thread for each GoToHallEvent while the view is registered.
     * A visitor asking for the message page or user page is sent to the hall by rewriting
     * goToHallType on the event object itself, which later subscribers also see. A type other than
     * 0, 1 or 2 does nothing.
     */
    public void onEventMainThread(GoToHallEvent event) {
        if (event == null) {
            return;
        }
        if ((event.goToHallType == 2 || event.goToHallType == 0)
                && UserManager.getInstance().isVisitor()) {
            event.goToHallType = 1;
        }
        switch (event.goToHallType) {
            case 2:
                tabHost.setChecked(2);
                showMyFragment();
                break;
            case 0:
                tabHost.setChecked(0);
                showMessageFragment();
                break;
            case 1:
                tabHost.setChecked(1);
                // With hallTab -1 no PageTarget is posted. Otherwise it goes out with the tab and
                // category before the hall is shown.
                if (event.hallTab != -1) {
                    EventBus.getDefault().post(new PageTarget(event.hallTab, event.category));
                }
                showHallFragment();
                break;
        }
    }

    public void onEventMainThread(TabSelectEvent mainTabEvent) {
        if (mainTabEvent != null) {
            // Keeps the tab key of the latest TabSelectEvent; a null event leaves the previous
            // value.
            mainTabSource = mainTabEvent.tabKey;
        }
    }

    public void onEventMainThread(PushPayload push) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(int errorCode, String errorMsg) {
        // Falls back to the room-creation failure text when the message is empty or the code is
        // -1. For example, (500, "") and (-1, "busy") both show the fallback, while (3, "busy")
        // shows busy.
        ToastUtils.show(TextUtils.isEmpty(errorMsg) || errorCode == -1 ? ResourceUtils
                .getString(R.string.live_createroom_failure) : errorMsg);
    }

    @Override
    public void onLiveReady(LiveModel liveModel, String from) {
        // Opens the audio room for the created live and passes the source through.
        DMGT.gotoAudioRoomAfterCreate(getContext(), liveModel, from);
    }

    @Override
    public void showDialog(String errMsg) {
        // An empty or null message shows no dialog; its single button only dismisses it.
        if (!TextUtils.isEmpty(errMsg)) {
            TipDialogs.showTitledTip(getContext(), ResourceUtils.getString(R.string.tip), errMsg, ResourceUtils.getString(R.string.known), new InkeDialogOneButton.OnConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onLiveSelected() {
    }

    @Override
    public void onRadioSelected() {

    }

    @Override
    public void onFeedSelected() {

    }

    boolean isTabInitialized = false;


    /**
     * The tab host consults this through setClickableCheck. It returns false before initViews has
     * found the container, and while the bar is offset at all, such as a translationY of 12.5
     * mid-animation.
     */
    @Override
    public boolean canSwitch() {
        // tabs may only be switched while the bottom bar is fully shown
        return bottomTabContainer != null && bottomTabContainer.getTranslationY() == 0.0F;
    }


}
