/*
 * Builds the settings screen. onLoad fills the layout, binds each row to onClick, shows the app
 * version and the current cache size, and requests the user's first four followings into
 * followList. onClick routes each row to its action: push and blacklist pages through DMGT, web
 * pages for about, feedback and phone binding, cache clearing, an update check, a market link, a
 * network diagnosis and logout. The update check registers appUpdateView on EventBus, and
 * onRelease unregisters it. The network diagnosis reads a remote config and shows a toast when it
 * cannot start.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvozo.gift.spine.model.download.SpineResourceCleaner;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.appconfig.AppConfigManager;
import com.quavatro.cyvozo.appupdate.presenter.AppUpdatePresenter;
import com.quavatro.cyvozo.appupdate.ui.AppUpdateController;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.AndroidUtils;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanListModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.storage.CacheDirs;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.event.ActionEvent;
import com.quavatro.cyvozo.mechanism.network.H5Url;
import com.quavatro.cyvozo.mechanism.network.HtmlUrl;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.LoginUserInfoBean;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.diagnose.api.NetworkDiagnoseConfig;
import com.quavatro.cyvozo.network.diagnose.launcher.NetworkDiagnoseLauncher;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.safety.TeenagerProtocolManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class UserSettingView extends CyvoZoBaseView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ChatSwitchView {
    private GlobalTitleBar titleBar;
    private View managePushView, checkVersionView, aboutUsView, feedbackView, blackListView, checkNetworkView, gradeView;
    private View clearCacheView, logoutView;
    private TextView cacheSizeText, versionText,bindStateText;
    private ProgressBar clearCacheProgress;
    /**
     * Filled by followListener with deduplicated followings; each response appends to it, so
     * repeated loads make it grow.
     */
    private ArrayList<UserFollowingOrFanModel> followList = new ArrayList<>();
    private boolean isLoading = false;
    private boolean isFinished = false;

    View phoneBindView;

    public UserSettingView(Context context) {
        super(context);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Undoes the EventBus registration that checkVersion makes.
        appUpdateView.unregisterEventBus();
    }

    @Override
    public void onLoad() {
        super.onLoad();


        setContentView(R.layout.user_settings);
        titleBar = (GlobalTitleBar) this.findViewById(R.id.titlebar);
        titleBar.setTitle(AppContexts.getString(R.string.settings_title));
        titleBar.setStyle(0);

        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });

        managePushView = findViewById(R.id.manage_push);
        managePushView.setOnClickListener(this);
        aboutUsView = findViewById(R.id.about_us);
        aboutUsView.setOnClickListener(this);
        checkVersionView = findViewById(R.id.check_version);
        checkVersionView.setOnClickListener(this);
        feedbackView = findViewById(R.id.feed_back);
        feedbackView.setOnClickListener(this);
        blackListView = findViewById(R.id.black_list);
        blackListView.setOnClickListener(this);
        clearCacheView = findViewById(R.id.clear_cache);
        clearCacheView.setOnClickListener(this);
        checkNetworkView = findViewById(R.id.setting_check_network);
        checkNetworkView.setOnClickListener(this);
        gradeView = findViewById(R.id.setting_grade_inke);
        gradeView.setOnClickListener(this);

        cacheSizeText = (TextView) this.findViewById(R.id.txt_cache_size);
        clearCacheProgress = (ProgressBar) this.findViewById(R.id.probar_clear_cache);
        clearCacheProgress.setVisibility(View.GONE);

        versionText = (TextView) this.findViewById(R.id.txt_current_version);
        versionText.setText(String.format(AppContexts.getString(R.string.current_app_version), AndroidUtils.getVersionName(getContext())));

        showCacheSize();

        logoutView = findViewById(R.id.btn_logout);
        logoutView.setOnClickListener(this);

        getFollows();

        phoneBindView = findViewById(R.id.rl_phone_num_bind);
        phoneBindView.setOnClickListener(this);
        bindStateText = (TextView)findViewById(R.id.tv_bind_state);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getFollows() {
        // Asks for followings from offset 0, up to 4 users; the reply goes to followListener, and
        // errors go to the DefaultSubscriber.
        UserInfoCtrl.getFollowings(UserManager.getInstance().getUid(), 0, 4, followListener).subscribe(new DefaultSubscriber("follow refresh error"));
    }

    private HttpCallback<BeanResponse<UserFollowingOrFanListModel>> followListener = new HttpCallback() {

        @Override
        public void onSuccess(BaseHttpResponse baseResponse) {
            // The raw callback type is cast to the typed response that handleResponse expects.
            BeanResponse<UserFollowingOrFanListModel> resp = (BeanResponse<UserFollowingOrFanListModel>) baseResponse;
            handleResponse(resp);
        }

        public void handleResponse(BeanResponse<UserFollowingOrFanListModel> rsp) {
            if (rsp != null && rsp.getData() != null) {
                UserFollowingOrFanListModel model = rsp.getData();
                // A response is kept only if it has data, dm_error 0 and a non-empty user list.
                if (model != null && model.dm_error == 0 && !CollectionUtils.isEmpty(model.users)) {
                    // The LinkedHashSet drops users that are equal by the model's equals and
                    // hashCode and keeps the server's order, e.g. A, B, A becomes A, B.
                    LinkedHashSet<UserFollowingOrFanModel> mSet = new LinkedHashSet<>();
                    mSet.addAll(model.users);
                    final ArrayList<UserFollowingOrFanModel> mList = new ArrayList<>(mSet);
                    followList.addAll(mList);
                }
            }
        }

        @Override
        public void onFail(int state, String msg) {
        }
    };

    /**
     * Every update check uses this same controller, so onRelease unregisters the one that
     * checkVersion registered.
     */
    private AppUpdateController appUpdateView = new AppUpdateController();

    public void checkVersion() {
        // Each check builds a new presenter bound to the controller, registers the controller for
        // update events, then starts the check tagged "setting".
        AppUpdatePresenter mUpdatePresenter = new AppUpdatePresenter(appUpdateView);
        appUpdateView.registerEventBus();//注册EventBus,start
        mUpdatePresenter.checkUpdate(getContext(), "setting");
    }

    @Override
    public void onClick(View v) {
        WebKitParam param;
        switch (v.getId()) {
            case R.id.back:
                ((CyvoZoBaseActivity) getContext()).finish();
                break;
            case R.id.manage_push:
                DMGT.openPushManage(getContext());
                break;

            case R.id.about_us:
                param = new WebKitParam(AppContexts.getString(R.string.usersetting_aboutus), HtmlUrl.URL_ABOUT.getUrl());
                InKeWebActivity.openLink(getContext(), param);
                break;
            case R.id.rl_phone_num_bind://手机号绑定
                param = new WebKitParam(H5Url.PHONE_NUM_BIND.getUrl());
                param.setFrom(title);
                InKeWebActivity.openLink(getContext(), param);
                break;
            case R.id.black_list:
                DMGT.openBlackList(getContext());
                break;
            case R.id.clear_cache:
                // Unused spine resources are removed first. The general cache is then cleared,
                // with a callback that shows a spinner in place of the size text while clearing
                // runs.
                SpineResourceCleaner.getInstance().deleteUnusedFiles();
                UserViewHelper.clearCache(new ClearCacheCallback() {
                    @Override
                    public void onClearStart() {
                        clearCacheProgress.setVisibility(View.VISIBLE);
                        cacheSizeText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onClearFinish() {
                        clearCacheProgress.setVisibility(View.GONE);
                        // When clearing is done, the default size string is shown, not a new
                        // measurement.
                        cacheSizeText.setText(AppContexts.getString(R.string.usersetting_default_cache_size));
                        cacheSizeText.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case R.id.check_version:
                checkVersion();
                break;
            case R.id.feed_back:
                param = new WebKitParam(AppContexts.getString(R.string.settings_feedback), HtmlUrl.URL_HELP.getUrl());
                InKeWebActivity.openLink(getContext(), param);
                break;
            case R.id.btn_logout:
                // The account's portrait, nick and unread chat count are saved through
                // LoginService before logout, while the current user is still set; with no current
                // user this step is skipped.
                LoginUserInfoBean loginUserInfoBean = new LoginUserInfoBean();
                if (UserManager.getInstance().getCurrentUser() != null) {
                    loginUserInfoBean.setImgUrl(UserManager.getInstance().getCurrentUser().getPortrait());
                    loginUserInfoBean.setName(UserManager.getInstance().getCurrentUser().nick);
                    loginUserInfoBean.setMessage(ChatRemindManager.getInstance().getChatRemindCount());
                    ServiceCenter.resolve(LoginService.class).saveUserInfo(loginUserInfoBean);
                }
                // Logout order: cached follows are cleared and the session ends. LogOutState, and
                // later ActionEvent(3), are posted on EventBus, the floating view is hidden and
                // any club is left.
                FollowRepository.getInstance().clear();
                UserManager.getInstance().logout();
                EventBus.getDefault().post(new LogOutState(true));
                FloatingViewManager.getInstance().setVisible(false);
                ClubManagerInstance.getInstance().leaveClub();
                // The login dialog (phone first) opens straight after logout.
                ServiceCenter.resolve(LoginService.class).loginWithPhone(getContext(), "CLICK_LOGOUT");
                EventBus.getDefault().post(new ActionEvent(3));
                // Reset so the teenager protocol can be shown again for the next login.
                TeenagerProtocolManager.protocolShown = false;
                break;
            case R.id.setting_check_network:
                // ClickFilter drops quick repeat taps, so a tap starts one diagnosis.
                if (ClickFilter.isNotFastClick(v)) {
                    diagnoseNetwork();
                }
                break;
            case R.id.setting_grade_inke:
                openMarket();
                break;
            default:
                break;
        }
    }

    public void openMarket() {

        try {
            Uri uri = Uri.parse("market://details?id=" + AppContexts.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show("没有找到应用市场");
            e.printStackTrace();
        }
    }

    private void diagnoseNetwork() {

        // The diagnosis needs the remote config under this key; an empty value, or one that
        // SafeJsonUtils does not turn into a NetworkDiagnoseConfig, ends in the error toast
        // instead.
        AppConfigManager.fetchConfig("network_diagnose_config_android_cj", null, new AppConfigManager.ConfigCallback() {
            @Override
            public void onValue(String value) {
                if (!TextUtils.isEmpty(value)) {
                    NetworkDiagnoseConfig config = SafeJsonUtils.fromJson(value, NetworkDiagnoseConfig.class);
                    if (config != null) {
                        NetworkDiagnoseLauncher service = new NetworkDiagnoseLauncher();
                        if (service != null) {
                            service.start(getContext(), config);
                        } else {
                            showNetworkError();
                        }
                    } else {
                        showNetworkError();
                    }
                } else {
                    showNetworkError();
                }
            }
        });
    }

    private void showNetworkError() {
        // post runs the toast on the view's UI thread, whichever thread the config callback used.
        post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show("网络连接失败，请重试");
            }
        });
    }

    private void showCacheSize() {

        // The size string comes from CacheDirs and is shown as it is.
        String cacheSize = CacheDirs.getCacheSize();
        setCacheSize(cacheSize);
    }

    private void setCacheSize(String cacheSize) {
        cacheSizeText.setText(cacheSize);

    }

    @Override
    public void setChatSwitch(int state) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        }
    }

    /**
     * Lets the clear-cache row react as clearing starts and ends: the spinner goes on, then the
     * default size text is shown.
     */
    public interface ClearCacheCallback {
        public void onClearStart();

        public void onClearFinish();
    }
}
