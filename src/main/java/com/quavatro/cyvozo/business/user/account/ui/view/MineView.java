/*
 * Shows the signed-in user's "mine" tab: a profile header, entry buttons to other screens, and a
 * loading overlay used while a room is being prepared. onLoad inflates the layout, creates the
 * presenters, wires the views and registers EventBus and MessageDispatcher listeners, which
 * onDetachedFromWindow removes again. User info is fetched through MyPresenter's model, and the
 * result comes back in onAccountResult; the isRequesting flag keeps a second fetch from starting
 * while one is in flight. Listener messages for login, login status, head refresh and statistics
 * re-enter that same fetch-and-display path, and PreLiveView callbacks handle entering the user's
 * own room.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadUtils;
import com.cyvozo.gift.giftwall.event.GiftWallEvent;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.imchat.event.ChatEvent;
import com.quavatro.cyvozo.business.main.ui.view.MainView;
import com.quavatro.cyvozo.business.user.SelfCenterCacheHolder;
import com.quavatro.cyvozo.business.user.account.presenter.MyPresenter;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.common.plugin.model.FromEntity;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.network.H5Url;
import com.quavatro.cyvozo.mechanism.network.HtmlUrl;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.charge.ChargeService;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayFirstRecharge;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.prelive.PreLivePresenter;
import com.quavatro.cyvozo.prelive.PreLiveView;
import com.quavatro.cyvozo.stats.UmengStats;

import de.greenrobot.event.EventBus;

/**
 * Acts as the click handler for every entry button, as the account-result callback for
 * MyPresenter, and as the view that PreLivePresenter drives when the room button is used.
 */
public class MineView extends CyvoZoBaseView implements View.OnClickListener, AccountInfoCallback, PreLiveView {
    /**
     * Index of this tab within MainView; onResume compares it with MainView.currentTab so that
     * only the visible tab refetches.
     */
    private int tabType;
    private PreLivePresenter roomHelper;
    private MineHomeHeadView headView;
    private MyPresenter presenter;
    private View loadingLayout;
    /**
     * True from the moment a user-info fetch starts until onAccountResult arrives; loadUserInfo
     * will not start another fetch while it is set.
     */
    protected boolean isRequesting;
    private View verifyView;
    /**
     * Last user shown in the header; the verify button passes its verify_list on, and does nothing
     * while this is still null.
     */
    private UserModel userModel;
    private boolean needRefresh = true;

    public MineView(Context context) {
        super(context);
        this.tabType = 2;
        this.isRequesting = false;
    }

    public MineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.tabType = 2;
        this.isRequesting = false;
    }

    /**
     * Order matters here: the presenters must exist before initViews and registerListeners run,
     * and registerListeners reaches into headView, which initViews has to find first.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        this.setContentView(R.layout.new_main_mine_detail);
        this.presenter = new MyPresenter(this);
        this.roomHelper = new PreLivePresenter(this, FromRegistry.INSTANCE.getMine());
        this.initViews();
        this.registerListeners();
        this.presenter.onStart();
    }

    private void initViews() {
        this.headView = (MineHomeHeadView) this.findViewById(R.id.user_head);
        View btn_my_level = this.findViewById(R.id.btn_my_level);
        btn_my_level.setOnClickListener(this);
        View btn_my_account = this.findViewById(R.id.btn_my_account);
        btn_my_account.setOnClickListener(this);
        View btn_my_gain = this.findViewById(R.id.btn_my_gain);
        btn_my_gain.setOnClickListener(this);
        View btn_no_disturb = this.findViewById(R.id.btn_no_disturb);
        btn_no_disturb.setOnClickListener(this);
        this.findViewById(R.id.btn_my_setting).setOnClickListener(this);
        verifyView = this.findViewById(R.id.myview_verify);
        verifyView.setOnClickListener(this);
        RelativeLayout btn_my_room = (RelativeLayout) this.findViewById(R.id.btn_my_room);
        btn_my_room.setOnClickListener(this);
        this.findViewById(R.id.btn_my_favorite).setOnClickListener(this);
        RelativeLayout btn_my_feedback = (RelativeLayout) this.findViewById(R.id.btn_my_feedback);
        btn_my_feedback.setOnClickListener(this);
        this.loadingLayout = this.findViewById(R.id.loading_layout);
    }

    /**
     * Runs when the tab becomes ready. It warns if there is no network, sets the header's
     * logged-in state and, when logged in, fills the header first from the current user and the
     * self-center cache, then starts a fresh fetch.
     */
    @Override
    public void markReady() {
        super.markReady();
        if(Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            ToastUtil.show(AppContexts.getString4(R.string.network_no_avaliable));
        }

        this.setIsLogin(UserManager.getInstance().isLoggedIn());
        if(UserManager.getInstance().isLoggedIn()) {
            this.setData(UserManager.getInstance().getCurrentUser());
            this.headView.setCacheData(SelfCenterCacheHolder.getInstance().getCacheModel());
            this.loadUserInfo(false);
            this.headView.refreshRelationNum();
        }

        // Posted with zero delay so that requestLayout runs on a later message-loop pass, after
        // the current layout work has finished.
        this.postDelayed(this::requestLayout, 0L);
        this.needRefresh = false;
    }

    @Override
    @SuppressLint("")
    public void setAccountInfo(String gold, String sliver, int point, double cash_money) {

    }

    /**
     * Only the visible tab refetches; loadUserInfo(true) also posts message 9015.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(this.tabType == MainView.currentTab) {
            this.loadUserInfo(true);
            this.headView.refreshRelationNum();
            this.presenter.onResume();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        this.presenter.onPause();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        this.presenter.destroy();
    }

    /**
     * Passes the login flag straight to the header, which owns the logged-in and logged-out
     * display.
     */
    private void setIsLogin(boolean isLogin) {
        this.headView.setIsLogin(isLogin);
    }

    /**
     * Null users are ignored, so the header and userModel keep whatever they showed before.
     */
    @SuppressLint("")
    private void setData(UserModel user) {
        if(user != null) {
            this.userModel = user;
            this.headView.setData(user, false);
        }

    }

    /**
     * Marks a fetch as in flight; loadUserInfo calls it just before requesting the user info.
     */
    public void hasData() {
        this.isRequesting = true;
    }

    /**
     * Clears the in-flight flag on every result, success or failure, so that later fetches can
     * run. Only a successful result with a non-null user updates the header and the UserManager
     * copy.
     */
    @Override
    public void onAccountResult(boolean isSuccess, UserResultModel model) {
        this.isRequesting = false;
        if(isSuccess && model != null && model.user != null) {
            this.setData(model.user);
            UserManager.getInstance().updateUser(model.user);
        }

    }

    /**
     * The isRegistered check is needed because EventBus refuses to register the same subscriber
     * twice, and this can run again on the same instance.
     */
    private void registerListeners() {
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The listener objects are kept in fields so that unregisterListeners can remove the very
        // same references.
        MessageDispatcher.getInstance().addListener(1001, this.loginListener);
        this.headView.registerListeners();
        MessageDispatcher.getInstance().addListener(1002, this.loginStatusListener);
        MessageDispatcher.getInstance().addListener(50102, this.headRefreshListener);
        MessageDispatcher.getInstance().addListener(50103, this.refreshListener);
        MessageDispatcher.getInstance().addListener(2079, this.userStatisticListener);
    }

    private void unregisterListeners() {
        EventBus.getDefault().unregister(this);
        MessageDispatcher.getInstance().removeListener(1001, this.loginListener);
        this.headView.unregisterListeners();
        MessageDispatcher.getInstance().removeListener(1002, this.loginStatusListener);
        MessageDispatcher.getInstance().removeListener(50102, this.headRefreshListener);
        MessageDispatcher.getInstance().removeListener(50103, this.refreshListener);
        MessageDispatcher.getInstance().removeListener(2079, this.userStatisticListener);
    }

    /**
     * Starts a fetch only when none is in flight, the user is logged in and the uid is non-zero;
     * otherwise it does nothing. The isLoginOrResume argument decides only whether message 9015 is
     * also posted.
     */
    private void loadUserInfo(boolean isLoginOrResume) {
        if(!this.isRequesting && UserManager.getInstance().isLoggedIn() && UserManager.getInstance().getUid() != 0) {
            this.hasData();
            this.presenter.getModel().getUserInfo();
            if(isLoginOrResume) {
                MessageDispatcher.getInstance().postMessage(9015, 0, 0, null);
            }
        }

    }

    /**
     * The null check covers login messages that arrive before onLoad has created the presenter.
     */
    private void refreshPresenter() {
        if(this.presenter != null) {
            this.presenter.onStart();
        }

    }

    /**
     * Listeners are removed here, so a detached view is no longer called by EventBus or
     * MessageDispatcher.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.unregisterListeners();
    }

    @Override
    public void onClick(View v) {
        // Taps on the same view within 800 ms of each other are dropped.
        if(!ClickFilter.isFastClick(800L, v)) {
            switch(v.getId()) {
            case R.id.btn_my_room:
                this.roomHelper.enter();
                break;
            case R.id.btn_my_account:
                ServiceCenter.resolve(ChargeService.class)
                        .gotoCharge(this.getContext(), "", "click_charge");
                // Every charge-button tap logs a first-recharge tracking event, with empty enter
                // and stage values.
                TrackPayFirstRecharge track = new TrackPayFirstRecharge();
                track.enter = "";
                track.stage = "";
                Trackers.getTracker().trackEvent(track);
                break;
            case R.id.btn_my_feedback:
                WebKitParam webKitParam = new WebKitParam(AppContexts.getString4(R.string.settings_feedback), HtmlUrl.URL_HELP.getUrl());
                InKeWebActivity.openLink(this.getContext(), webKitParam);
                break;
            // The header's onPageShow is called before navigating to the no-disturb screen.
            case R.id.btn_no_disturb:
                if(headView != null) {
                    headView.onPageShow();
                }
                DMGT.gotoNoDisturb(this.getContext());
                break;
            case R.id.btn_my_favorite:
                DMGT.gotoMyFavorite(this.getContext());
                break;
            case R.id.btn_my_setting:
                DMGT.openSetting(this.getContext());
                break;
            case R.id.btn_my_level:
                WebKitParam webKitParamLevel = new WebKitParam(H5Url.USER_LEVEL.getUrl());
                webKitParamLevel.setFrom("");
                InKeWebActivity.openLink(this.getContext(), webKitParamLevel);
                break;
            case R.id.myview_verify:
                if(userModel != null) {
                    //前往认证特权页面
                    DMGT.openUserPrivilege(getContext(), userModel.verify_list, "");
                }
                break;
            // The earnings screen is not opened while the floating view is visible; a toast asks
            // the user to leave the room first.
            case R.id.btn_my_gain:
                if (FloatingViewManager.getInstance().isVisible()) {
                    ToastUtil.show("退出房间才可以查看收益哦");
                } else {
                    DMGT.gotoMyGain(this.getContext());
                }
                break;
            }

        }
    }

    public void onEventMainThread(ChatEvent event) {
        if(event != null) {
            switch(event.type) {
            default:
            }
        }
    }

    //刷新数据
    public void onEventMainThread(GiftWallEvent event) {
        this.presenter.getModel().getUserStatisticInfo();
    }


    /**
     * Handles message 50103 by starting a fetch without posting 9015.
     */
    private MessageListener refreshListener = (what, arg1, arg2, dataobj) -> {
        loadUserInfo(false);
    };

    /**
     * Handles message 2079 by reloading the statistics; it uses presenter, so it must not fire
     * before onLoad.
     */
    private MessageListener userStatisticListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            presenter.getModel().getUserStatisticInfo();
        }
    };


    /**
     * Handles message 1002 by rereading the current login state rather than trusting the message
     * arguments.
     */
    private MessageListener loginStatusListener = (what, errorCode, arg2, dataobj) -> {
        setIsLogin(UserManager.getInstance().isLoggedIn());
    };

    /**
     * Handles message 50102 and refreshes the relation counts only when arg1 is 0 and the user is
     * logged in.
     */
    private MessageListener headRefreshListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            if(arg1 == 0 && UserManager.getInstance().isLoggedIn()) {
                MineView.this.headView.refreshRelationNum();
            }

        }
    };

    /**
     * Handles message 1001; an errorCode of 0 means success. It then updates the login state,
     * fetches with a 9015 post and restarts the presenter.
     */
    private MessageListener loginListener = (what, errorCode, arg2, dataobj) -> {
        if(errorCode == 0) {
            MineView.this.setIsLogin(UserManager.getInstance().isLoggedIn());
            MineView.this.loadUserInfo(true);
            MineView.this.refreshPresenter();
        }
    };

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(GONE);
    }

    /**
     * Falls back to the generic create-room failure text when the message is empty or the code is
     * -1; otherwise it shows the server message as is.
     */
    @Override
    public void showError(int code, String msg) {
        ToastUtil.show(TextUtils.isEmpty(msg) || code == -1
                ? AppContexts.getString4(R.string.live_createroom_failure) : msg);
    }

    /**
     * A null live model is ignored. The room is opened with FromRegistry's getMy source, and a
     * newly created room is also reported to stats on a background executor.
     */
    @Override
    public void showLive(LiveModel live, FromEntity from) {
        if (live != null) {
            DMGT.gotoLiveRoom(getContext(), live, FromRegistry.INSTANCE.getMy());
            if (live.first_create) {

                ThreadUtils.backgroundExecutor.get().execute(() -> UmengStats.reportCreateRoom("" + live.show_id, ""));
            }
        }
    }

    /**
     * Despite the name, this shows a one-button dialog that the confirm button closes; an empty
     * message shows nothing.
     */
    @Override
    public void showToast(String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            DialogUtils.showOneButton(getContext(), AppContexts.getString4(R.string.tip),
                    errMsg, AppContexts.getString4(R.string.known), new InkeDialogOneButton.OnConfirmListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
        }
    }
}
