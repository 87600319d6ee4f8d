/*
 * Runs a login screen that offers WeChat, QQ, Weibo and phone sign-in. Each provider's
 * authorization result arrives through an SDK listener, onActivityResult or an EventBus event and
 * is exchanged for an account session by AccountCtrl.thirdPartyLogin. The matching provider
 * callback then records the login type, tracks the outcome and calls onLoginSuccess.
 * onLoginSuccess compares the returned secret with an MD5 of the session and uid, refreshes
 * related managers and requests user info; that callback opens MainActivity and finishes. The
 * static fields loginFrom, userId and isShowing are shared with the nested listeners and are set
 * by start/startClearTask and onCreate.
 */
package com.quavatro.cyvozo.business.login.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.JsonUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.inkecommand.RuntimeTypeMarker;
import com.quavatro.cyvozo.business.login.model.AccountCtrl;
import com.quavatro.cyvozo.business.login.model.LoginModel;
import com.quavatro.cyvozo.business.login.model.LoginResponse;
import com.quavatro.cyvozo.business.login.model.manager.LoginDataManager;
import com.quavatro.cyvozo.business.login.presenter.LoginPresenter;
import com.quavatro.cyvozo.business.login.task.QqLogin;
import com.quavatro.cyvozo.business.login.task.WeChatLogin;
import com.quavatro.cyvozo.business.login.task.WeiboLogin;
import com.quavatro.cyvozo.business.login.ui.PhoneVerifyActivity;
import com.quavatro.cyvozo.business.login.ui.view.LoginView;
import com.quavatro.cyvozo.business.login.ui.view.PhoneLoginView;
import com.quavatro.cyvozo.business.main.model.tab.MainTabManager;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.user.account.model.ChatPhoneBindManager;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.model.manager.PhoneBindGuideConfigManager;
import com.quavatro.cyvozo.business.user.auth.AuthManager;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowListLoader;
import com.quavatro.cyvozo.business.user.visitor.manager.VisitorManager;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.KeyboardUtils;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.TypeMarker;
import com.quavatro.cyvozo.common.widget.dialog.InkeLoadingDialog;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.entity.account.LoginTypeModel;
import com.quavatro.cyvozo.mechanism.event.LoginEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.StartSignal;
import com.quavatro.cyvozo.mechanism.helper.DateUtils;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.location.LocationHolder;
import com.quavatro.cyvozo.mechanism.log.LoginTracker;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.preference.AppPreferences;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;
import com.quavatro.cyvozo.mechanism.thirdpart.qq.QqLoginListener;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboAuthListener;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaWeiboManager;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboTokenStore;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WXAccount;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.bean.WxUserInfo;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLoginClose;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Implements LoginView so that LoginPresenter can report back through onLoginResult,
 * showLoginError and gotoPhoneVerify. The QQ and Weibo listeners reach this instance through
 * reference wrappers.
 */
@RuntimeTypeMarker @TypeMarker public class LoginDialogActivity extends CyvoZoBaseActivity
        implements View.OnClickListener, InkePermission.PermissionCallbacks, LoginView {
    /**
     * 从哪里启动登录界面
     */
    public static String loginFrom;
    /**
     * 是否以清空任务栈的方式启动
     */
    private static boolean newTaskLaunch = false;
    /**
     * 判断是否展示
     */
    public static boolean isShowing = false;
    /**
     * Set in onCreate so that onDestroy can tell whether a newer instance has already replaced
     * this one before clearing isShowing.
     */
    private static WeakReference<LoginDialogActivity> currentInstance;
    /**
     * Static, so the nested listeners can pass it as the last argument of every thirdPartyLogin
     * call. onCreate sets it to the visitor uid, or to 0 when the current user is not a visitor.
     */
    private static int userId = 0;
    /**
     * Sent with the open event in onCreate.
     */
    private String logEvent = "resp";
    private RelativeLayout loginContainer;
    private LoginPresenter loginPresenter;
    private InkeLoadingDialog loadingDialog;
    /**
     * Null until a WxUserInfo event arrives. weixinLoginCallback later hands it to the WeChatLogin
     * upload task.
     */
    private WxUserInfo wxUserInfo = null;
    private ImageView closeButton;// 关闭按钮
    /**
     * Created in onCreate before any button can be clicked. QqAuthListener writes the token and
     * openId into it, and qqLoginCallback passes it to the QqLogin task.
     */
    private Tencent tencentApi;
    /**
     * Built at field initialisation with a SoftReference back to this activity. It is used both to
     * start the QQ login and to receive results forwarded from onActivityResult.
     */
    private IUiListener qqListener = new QqAuthListener(this);
    /**
     * True only between a QQ button click and the next click. While true, onActivityResult
     * forwards results to the Tencent SDK and tracks QQ cancellations.
     */
    private boolean qqLoginPending = false;
    /**
     * qq login result callback
     */
    private Action1<LoginResponse<LoginResultModel>> qqLoginCallback = new Action1<LoginResponse<LoginResultModel>>() {
        // Runs inside the thirdPartyLogin pipeline before observeOn, so it executes on the thread
        // the request emits on. A null response is ignored entirely.
        @Override
        public void call(LoginResponse<LoginResultModel> resp) {
            if (resp != null) {
                LoginResultModel model = resp.getResult();
                // An error code of 0 with a null result is still treated as a failure and tracked
                // with status -1.
                if (resp.getErrorCode() == 0) {
                    if (model == null) {
                        LoginTracker.sendLoginResultWithFrom("qq", -1, resp.getErrorCode(), resp.getErrorMessage(),
                                loginFrom);
                        showLoginError(resp.getErrorCode(), resp.getErrorMessage());
                    } else {
                        // setLoginType and onLogin must run before onLoginSuccess, because that
                        // method reads the session and uid from UserManager to verify the returned
                        // secret.
                        LoginDataManager.getInstance().markFirstInShortPlay();
                        UserManager.getInstance().setLoginType(new LoginTypeModel("login_type_qq"));
                        UserManager.getInstance().onLogin(model);
                        // The first_login flag is mapped to 1 or 0 for tracking; the login group
                        // is reported as a string.
                        LoginTracker.sendLoginResultWithGroup("qq", model.first_login ? 1 : 0, 0, null,
                                loginFrom, String.valueOf(
                                        LoginDialog.getLoginGroup()));
                        LoginModel.sendRedpacketCashNotice(LoginDialog.getLoginGroup());
                        // The QqLogin task receives the same Tencent instance that QqAuthListener
                        // filled with the token and openId.
                        QqLogin uploadUserInfoTask = new QqLogin();
                        uploadUserInfoTask.setTencent(tencentApi);
                        uploadUserInfoTask.execute();
                        onLoginSuccess(model);
                    }
                } else {
                    LoginTracker.sendLoginResultWithFrom("qq", 0, resp.getErrorCode(), resp.getErrorMessage(), loginFrom);
                    // Error code 1403 sends the user to PhoneVerifyActivity with the result's uid,
                    // and this screen finishes. Any other code shows a toast and may open device
                    // verification.
                    if (resp.getErrorCode() == 1403) {
                        gotoPhoneVerify(model);
                    } else {
                        showLoginError(resp.getErrorCode(), resp.getErrorMessage());
                        checkNewDevicePhone(model);
                    }
                }
            }
        }
    };
    /**
     * weibo login result callback
     */
    private Action1<LoginResponse<LoginResultModel>> weiboLoginCallback =
            new Action1<LoginResponse<LoginResultModel>>() {
                // Same flow as the QQ callback, with the sina login type and the Weibo upload
                // task. It also runs before the switch to the main thread.
                @Override
                public void call(LoginResponse<LoginResultModel> resp) {
                    if (resp != null) {
                        LoginResultModel model = resp.getResult();
                        if (resp.getErrorCode() == 0) {
                            if (model == null) {
                                showLoginError(resp.getErrorCode(), resp.getErrorMessage());
                                LoginTracker.sendLoginResultWithFrom("weibo", -1, resp.getErrorCode(),
                                        resp.getErrorMessage(), loginFrom);
                            } else {
                                LoginDataManager.getInstance().markFirstInShortPlay();
                                UserManager.getInstance()
                                        .setLoginType(new LoginTypeModel("login_type_sina"));
                                UserManager.getInstance().onLogin(model);
                                LoginTracker.sendLoginResultWithGroup("weibo",
                                        model.first_login ? 1 : 0, 0, null, loginFrom, String.valueOf(
                                                LoginDialog
                                                        .getLoginGroup()));
                                LoginModel.sendRedpacketCashNotice(LoginDialog
                                        .getLoginGroup());
                                // WeiboLogin is started with no extra data. Unlike the QQ and
                                // WeChat tasks, nothing is set on it first.
                                new WeiboLogin().execute();
                                onLoginSuccess(model);
                            }
                        } else {
                            LoginTracker.sendLoginResultWithFrom("weibo", -1, resp.getErrorCode(),
                                    resp.getErrorMessage(), loginFrom);
                            if (resp.getErrorCode() == 1403) {
                                gotoPhoneVerify(model);
                            } else {
                                showLoginError(resp.getErrorCode(), resp.getErrorMessage());
                                checkNewDevicePhone(model);
                            }
                        }
                    }
                }
            };
    /**
     * weixin login result callback
     */
    private Action1<LoginResponse<LoginResultModel>> weixinLoginCallback =
            new Action1<LoginResponse<LoginResultModel>>() {
                // Reached only from onEventMainThread(WxUserInfo), so wxUserInfo has already been
                // assigned when this runs.
                @Override
                public void call(LoginResponse<LoginResultModel> resp) {
                    if (resp != null) {
                        LoginResultModel model = resp.getResult();
                        if (resp.getErrorCode() == 0) {
                            if (model == null) {
                                showLoginError(resp.getErrorCode(), resp.getErrorMessage());
                                LoginTracker.sendLoginResultWithFrom("weixin", -1, resp.getErrorCode(),
                                        resp.getErrorMessage(), loginFrom);
                            } else {
                                LoginDataManager.getInstance().markFirstInShortPlay();
                                UserManager.getInstance()
                                        .setLoginType(new LoginTypeModel("login_type_wx"));
                                UserManager.getInstance().onLogin(model);
                                LoginTracker.sendLoginResultWithGroup("weixin",
                                        model.first_login ? 1 : 0, 0, null, loginFrom, String.valueOf(
                                                LoginDialog
                                                        .getLoginGroup()));
                                LoginModel.sendRedpacketCashNotice(LoginDialog
                                        .getLoginGroup());
                                // Uploads the WeChat profile that was stored when the WxUserInfo
                                // event arrived.
                                WeChatLogin uploadUserInfoTask = new WeChatLogin();
                                uploadUserInfoTask.setWxUserInfo(wxUserInfo);
                                uploadUserInfoTask.execute();
                                onLoginSuccess(model);
                            }
                        } else {
                            LoginTracker.sendLoginResultWithFrom("weixin", -1, resp.getErrorCode(),
                                    resp.getErrorMessage(), loginFrom);
                            // Failure routing matches the other providers. Code 1403 goes to phone
                            // verification; otherwise a toast is shown and the new-device check
                            // runs.
                            if (resp.getErrorCode() == 1403) {
                                gotoPhoneVerify(model);
                            } else {
                                showLoginError(resp.getErrorCode(), resp.getErrorMessage());
                                checkNewDevicePhone(model);
                            }
                        }
                    }
                }
            };
    /**
     * 登录成功 ,请求userinfo接口回调
     */
    private HttpCallback<BeanResponse<UserResultModel>> userInfoCallback =
            new HttpCallback<BeanResponse<UserResultModel>>() {

                // A null response or null data does nothing, so the login screen stays open with
                // no message. Only a filled response updates the user, opens MainActivity and
                // finishes.
                @Override public void onSuccess(BeanResponse<UserResultModel> responseEntity) {
                    if (responseEntity != null && responseEntity.getData() != null) {
                        UserResultModel userResultModel = responseEntity.getData();
                        UserManager.getInstance().updateUser(userResultModel.user);
                        gotoMainActivity();
                        finish();
                    }
                }

                // Failure codes go through showLoginError, so code 709 stays silent and an empty
                // message falls back to the generic text.
                @Override public void onFail(int code, String msg) {
                    showLoginError(code, msg);
                }
            };

    /**
     * 从其它页面启动该页面
     *
     * @param from 启动来源
     */
    public static void start(Context activity, String from) {
        Intent intent = new Intent(activity, LoginDialogActivity.class);
        if (!(activity instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        loginFrom = from;
        newTaskLaunch = false;
        ActivityStarter.start(activity, intent);
    }

    /**
     * 清空任务栈后启动该页面
     */
    public static void startClearTask(Context activity, String from) {
        Intent intent = new Intent(activity, LoginDialogActivity.class);
        if (!(activity instanceof Activity)) {
        }
        // Both flags are always set here, so the existing task is cleared and the login screen
        // becomes its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        loginFrom = from;
        newTaskLaunch = true;
        activity.startActivity(intent);
    }

    /**
     * Registers for events, creates the presenter and marks the screen as showing before the views
     * are wired. The Tencent instance and the visitor uid are prepared before any click can use
     * them.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmerseLayout();
        setContentView(R.layout.login_dialog_activity);

        // The window background is set to opaque white.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xffffffff));
        registerEventBus();
        loginPresenter = new LoginPresenter(this);
        isShowing = true;
        currentInstance = new WeakReference<>(this);
        initViews();
        TextView txt_terms = (TextView) findViewById(R.id.txt_terms);
        // Paint.setFlags replaces every existing paint flag, which is why anti-aliasing is
        // switched back on right after the underline.
        txt_terms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_terms.getPaint().setAntiAlias(true);
        txt_terms.setOnClickListener(this);

        TextView txt_secret = (TextView) findViewById(R.id.txt_secret);
        txt_secret.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_secret.getPaint().setAntiAlias(true);
        txt_secret.setOnClickListener(this);

        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        initData();
        //记住点击登陆时候的uid
        if (UserManager.getInstance().isVisitor()) {
            // VisitorManager receives the same uid that userId keeps for the thirdPartyLogin
            // calls.
            userId = UserManager.getInstance().getUid();
            VisitorManager.getInstance().setUid(userId);
        } else {
            userId = 0;
        }
        LoginTracker.sendLoginOpen(logEvent, loginFrom);
    }

    private void initViews() {
        loginContainer = (RelativeLayout) findViewById(R.id.login_container);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        // The close button tracks a close event and finishes directly, without going through
        // onClick's double-click guard.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                TrackLoginClose trackLoginClose = new TrackLoginClose();
                Trackers.sendTrackData(trackLoginClose);
                finish();
            }
        });

        // All four provider buttons share onClick, which dispatches on the view id.
        findViewById(R.id.btn_weixin_first).setOnClickListener(this);
        findViewById(R.id.btn_qq_first).setOnClickListener(this);
        findViewById(R.id.btn_weibo_first).setOnClickListener(this);
        findViewById(R.id.btn_phone_first).setOnClickListener(this);
    }

    @Override protected void onResume() {
        super.onResume();
        // Called again on resume. registerEventBus checks isRegistered first, so repeated calls do
        // not register twice.
        registerEventBus();
        hideSoftInput(this);
    }

    private void initData() {
    }

    private void initDisplay() {
    }

    /**
     * isShowing is cleared as soon as finish is called, before onDestroy runs.
     */
    @Override public void finish() {
        super.finish();
        isShowing = false;
    }

    private void registerEventBus() {
        // EventBus rejects registering the same subscriber twice, so the check makes this safe to
        // call from both onCreate and onResume.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /*
     * 解绑注册
     */
    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Cleared here as well as in finish(), so the flag also resets when the activity is
        // destroyed without finish() being called, unless a newer instance is now showing.
        if (currentInstance == null || currentInstance.get() == this) {
            isShowing = false;
        }
        // Unregistering stops the event handlers from touching a destroyed activity. Pending
        // handler messages are removed and the WeChat account object is released.
        unregisterEventBus();
        dismissLoadingDialog();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        WXAccount.getInstance(this).release();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of RESULT_CANCELED shows the authorization-failed toast. QQ failure is
        // tracked only while a QQ login is pending.
        if (resultCode == Activity.RESULT_CANCELED) {
            ToastUtils.show("授权失败");
            if (qqLoginPending) {
                LoginTracker.sendLoginAuthThird("qq", -1, Integer.toString(requestCode), loginFrom);
            }
            // Request code 32973 is treated as the Weibo authorization request in both branches.
            if (requestCode == 32973) {
                LoginTracker.sendLoginAuthThird("weibo", -1, "error", loginFrom);
            }
        }

        // On success, QQ results reach qqListener only while a QQ login is pending. The Weibo
        // result is passed to the SSO handler only if one exists.
        if (resultCode == Activity.RESULT_OK) {
            if (qqLoginPending) {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
            }
            switch (requestCode) {
                case 32973:
                    if (SinaWeiboManager.getInstance().ssoHandler != null) {
                        SinaWeiboManager.getInstance().ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                    }
                    break;
            }
        }
    }

    @Override public void onClick(View view) {
        // Reset on every click. Only the QQ button sets it back to true, so any other action drops
        // a pending QQ state.
        qqLoginPending = false;
        // Fast repeated clicks are ignored, so a double tap cannot start two authorizations.
        if (!ClickUtils.isFastDoubleClick(view)) {
            switch (view.getId()) {
                case R.id.rel_root:
                    finish();
                    break;
                case R.id.txt_terms:
                    WebKitParam param =
                            new WebKitParam(ResourceUtils.getString(R.string.url_inke_privacy), false,
                                    ResourceUtils.getString(R.string.login_terms_suffix));
                    InKeWebActivity.openLinkNoLimit(this, param);
                    break;
                case R.id.btn_weixin_first:
                    KeyboardUtils.hideKeyboard(this, loginContainer.getWindowToken());
                    // Logging out before each provider's authorization means the following onLogin
                    // starts from a cleared user state.
                    UserManager.getInstance().logout();
                    LoginTracker.sendLoginClick("weixin");
                    if (!WXAccount.getInstance(this).isWxInstalled()) {
                        // When WeChat is not installed, a dialog is shown instead of sending the
                        // auth request.
                        TipDialogs.showWeChatDialog(this, ResourceUtils.getString(R.string.share_fail_not_install_tip));
                    } else {
                        // The authorization reply comes back as a LoginEvent, handled in
                        // onEventMainThread(LoginEvent).
                        WXAccount.getInstance(this).sendAuthRequest();
                    }
                    break;
                case R.id.btn_phone_first:
                    LoginTracker.sendLoginClick("phone");
                    // The phone login view reads this static tag to track its own source.
                    PhoneLoginView.logTag = loginFrom;
                    ServiceCenter.get(LoginService.class).openBindPhone(this, "FROM_LOGIN_DIALOG");
                    break;
                case R.id.btn_qq_first:
                    KeyboardUtils.hideKeyboard(this, loginContainer.getWindowToken());
                    LoginTracker.sendLoginClick("qq");
                    qqLoginPending = true;
                    UserManager.getInstance().logout();
                    // The result reaches qqListener, either directly or through onActivityResult
                    // while qqLoginPending is true.
                    tencentApi.login(this, "all", qqListener);
                    break;
                case R.id.btn_weibo_first:
                    KeyboardUtils.hideKeyboard(this, loginContainer.getWindowToken());
                    UserManager.getInstance().logout();
                    LoginTracker.sendLoginClick("weibo");
                    SinaWeiboManager.getInstance()
                            .authorize(this, new WeiboLoginListener(this));
                    break;
                case R.id.txt_secret:
                    WebKitParam paramSecret =
                            new WebKitParam(ResourceUtils.getString(R.string.url_inke_secret), false,
                                    ResourceUtils.getString(R.string.login_terms_secret));
                    InKeWebActivity.openLinkNoLimit(this, paramSecret);
                default:
                    break;
            }
        }
    }

    /**
     * 新设备且有手机号时进入设备验证
     */
    private void checkNewDevicePhone(LoginResultModel model) {
        if (model != null) {
            if (model.is_new_device) {
                if (model.phone != null) {
                    if (model.phone.length() < 7) {
                        Throwable exception = new IllegalArgumentException(
                                "tel num is not illegal , LoginResultModel : " + JsonUtils.toJson(model) + "  uid :" +
                                        model.uid + " phone :" + model.phone);
                        CrashReport.postCatchedException(exception);
                    }
                    DMGT.openDevIndify(this, model.phone, model.country_code);
                }

            }
        }
    }

    /**
     * Handled on the main thread by EventBus naming convention. Only "get_weixin_code" events with
     * a bundle start a login.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event != null) {
            boolean wechat_code_login =
                    ServiceInfoManager.getInstance().isSwitchEnabledForUser("wechat_code_login");
            if (event.loginKind.equals("get_weixin_code") && event.bundle != null) {
                LoginTracker.sendLoginAuthThird("weixin", 0, null, loginFrom);
                // With the wechat_code_login switch on, the code goes straight to the presenter
                // and the result returns through onLoginResult. Otherwise the bundle goes to
                // WXAccount.requestAccessToken.
                if (wechat_code_login) {
                    String code = event.bundle.getString("_wxapi_sendauth_resp_token");
                    loginPresenter.loginWithWeixin("weixin", code, AccountCtrl.buildSecret("", ""));
                } else {
                    WXAccount.getInstance(this).requestAccessToken(event.bundle);
                }
            }
            // A null bundle is tracked as a WeChat failure whatever loginKind is, but no toast is
            // shown.
            if (event.bundle == null) {
                LoginTracker.sendLoginAuthThird("weixin", -1,
                        ResourceUtils.getString(R.string.login_request_wx_unionid_failure), loginFrom);
            }
        }
    }

    /**
     * A null info shows the generic failure toast. Otherwise the unionid is persisted before the
     * login request is sent.
     */
    public void onEventMainThread(WxUserInfo info) {
        if (info == null) {
            showLoginError(-1, (String) null);
        } else {
            wxUserInfo = info;
            AppPreferences.getInstance().putString("wechat_unionid",
                    wxUserInfo.unionid);
            AppPreferences.getInstance().commit();
            // Sends the unionid, openid and refresh token with a 30-day expiry.
            // weixinLoginCallback runs before observeOn, on the emitting thread; the dialog
            // dismissal after observeOn runs on the main thread.
            AccountCtrl.thirdPartyLogin("weixin", wxUserInfo.unionid, wxUserInfo.openid,
                    wxUserInfo.refresh_token, DateUtils.getTimeAfter30Days(),
                    DateUtils.formatDateAfter30Days(), null, userId)
                    .doOnNext(weixinLoginCallback)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<LoginResponse<LoginResultModel>>() {
                        @Override
                        public void call(LoginResponse<LoginResultModel> resp) {
                            dismissLoadingDialog();
                        }
                    })
                    .subscribe(new DefaultSubscriber("LoginActivity loginWithWechat()"));
        }
    }

    /**
     * Any StartSignal event closes the screen.
     */
    public void onEventMainThread(StartSignal event) {
        finish();
    }

    @Override protected void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from outliving the visible screen.
        dismissLoadingDialog();
    }

    /**
     * Verifies the server secret before anything else happens. For session "abc" and uid 42,
     * model.secret must equal the MD5 of "IKLOGIN#SALT_PREFIX#abc#42#SALT_SUFFIX". An empty or
     * mismatching secret, or a null model, does nothing and shows no message.
     */
    public void onLoginSuccess(final LoginResultModel model) {
        if (model != null) {
            String phone = model.phone;
            String secret = model.secret;
            // The auth refresh runs before the secret check and happens even when the check fails.
            AuthManager.getInstance().refresh();
            String loginSecret = "IKLOGIN#SALT_PREFIX#" + UserManager.getInstance().getSession() +
                    "#" +
                    UserManager.getInstance().getUid() +
                    "#SALT_SUFFIX";
            if (!TextUtils.isEmpty(secret)) {
                if (secret.equals(Md5Utils.md5OfString(loginSecret))) {
                    dismissLoadingDialog();
                    FollowListLoader.getInstance().refresh();
                    MessageDispatcher.getInstance().dispatch(1001, 0, 0, null);
                    PhoneBindGuideConfigManager.ins().loadPhoneBindGuideConfig();
                    // With no phone, the bind timer is started and any stored phone for the uid is
                    // deleted. Otherwise the phone is saved for the uid.
                    if (TextUtils.isEmpty(phone)) {
                        ChatPhoneBindManager.getInstance().startLoadTimerIfNeed();
                        CommonUtils.deletePhoneForUser(UserManager.getInstance().getUid());
                    } else {
                        CommonUtils.savePhoneForUser(phone, UserManager.getInstance().getUid());
                    }
                    // The last step of a successful login. Its callback opens MainActivity and
                    // finishes this screen.
                    loadUserInfo();
                }
            }
        }
    }

    /**
     * 页面跳转
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // The extra tells MainActivity the launch came from login.
        intent.putExtra("from_login", true);
        startActivity(intent);
    }

    /**
     * Presenter path used by the WeChat code login, so it always records the WeChat login type. It
     * sets the user before onLoginSuccess reads the session and uid.
     */
    @Override public void onLoginResult(LoginResultModel model) {
        UserManager.getInstance().setLoginType(new LoginTypeModel("login_type_wx"));
        UserManager.getInstance().onLogin(model);
        onLoginSuccess(model);
        LoginDataManager.getInstance().markFirstInShortPlay();
    }

    private void loadUserInfo() {
        // Requests user info only when logged in with a non-zero uid; otherwise nothing happens
        // and the screen stays. The result is handled by userInfoCallback, not by a subscriber.
        if (UserManager.getInstance().isLoggedIn() && UserManager.getInstance().getUid() != 0) {
            UserInfoCtrl.getUserInfo(userInfoCallback, UserManager.getInstance().getUid()).subscribe();
        }
    }

    @Override public void showLoginError(int errCode, String string) {
        // Code 709 shows nothing. An empty message or code -1 uses the generic login_fail text:
        // (-1, "x") and (0, "") give the generic text, while (500, "busy") shows "busy".
        if (errCode != 709) {
            ToastUtils.show(((TextUtils.isEmpty(string) || errCode == -1 ? 1 : 0) != 0
                    ? ResourceUtils.getString(R.string.login_fail)
                    : string));
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            // Nulling the field makes repeated calls from onPause, onDestroy and the login
            // pipelines no-ops.
            loadingDialog.dismissSafely();
            loadingDialog = null;
        }
    }

    @Override public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Acts only when the granted list has as many entries as LOCATION_PERMISSIONS.
        if (!CollectionUtils.isEmpty(perms) && perms.size() == PermissionHelper.LOCATION_PERMISSIONS.length) {
            initDisplay();
        }
    }

    @Override public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When as many permissions as LOCATION_PERMISSIONS are denied, the stored location is
        // reset.
        if (!CollectionUtils.isEmpty(perms) && perms.size() == PermissionHelper.LOCATION_PERMISSIONS.length) {
            GeoLocation.getInstance().reset();
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Routes the system result through InkePermission, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override public void gotoPhoneVerify(LoginResultModel model) {
        // A null model is ignored and the screen stays. Otherwise the model's uid is passed as
        // relieve_uid and this screen finishes.
        if (model != null) {
            Intent intent = new Intent(this, PhoneVerifyActivity.class);
            intent.putExtra("relieve_uid", model.uid);
            startActivity(intent);
            finish();
        }
    }

    public void onEventMainThread(LocationHolder event) {
        // Any location event refreshes the main tabs.
        MainTabManager.getInstance().refresh();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key gets default handling. Every other key is consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Holds the activity through a WeakReference, so a Weibo callback that arrives after the
     * activity is collected skips its work. onCancel does not need the activity.
     */
    private static class WeiboLoginListener extends WeiboAuthListener {
        private WeakReference<LoginDialogActivity> activityRef;

        WeiboLoginListener(LoginDialogActivity loginActivity) {
            activityRef = new WeakReference<>(loginActivity);
        }

        @SuppressLint("SimpleDateFormat")
        @Override public void onComplete(Bundle values) {
            if (activityRef != null && activityRef.get() != null) {
                LoginDialogActivity loginActivity = activityRef.get();
                // A null bundle is a failure: a generic toast is shown and the failure is tracked
                // with "error".
                if (values == null) {
                    loginActivity.showLoginError(-1, (String) null);
                    LoginTracker.sendLoginAuthThird("weibo", -1, "error",
                            loginFrom);
                    return;
                }

                Oauth2AccessToken accessToken =
                        Oauth2AccessToken.parseAccessToken(values);
                // Only a parsed, session-valid token is stored and exchanged. An invalid or
                // unparsable token shows the generic toast with no tracking.
                if (null != accessToken && accessToken.isSessionValid()) {
                    LoginTracker.sendLoginAuthThird("weibo", 0, null,
                            loginFrom);
                    WeiboTokenStore.write(ResourceUtils.getAppContext(), accessToken);
                    // Weibo sends the token uid and access token; the trailing null matches the
                    // other providers. The dialog is dismissed on the main thread after
                    // weiboLoginCallback runs.
                    AccountCtrl.thirdPartyLogin("weibo", accessToken.getUid(), accessToken.getToken(),
                            DateUtils.getTimeAfter30Days(), DateUtils.formatDateAfter30Days(), null, userId)
                            .doOnNext(loginActivity.weiboLoginCallback)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(new Action1<LoginResponse<LoginResultModel>>() {
                                @Override public void call(LoginResponse<LoginResultModel> resp) {
                                    loginActivity.dismissLoadingDialog();
                                }
                            })
                            .subscribe(new DefaultSubscriber("LoginActivity loginWithWeibo()"));
                } else {
                    loginActivity.showLoginError(-1, (String) null);
                }
            }
        }

        @Override public void onWeiboException(WeiboException e) {
            String ret;
            // A null exception is tracked as "error"; otherwise its toString text is tracked.
            if (e == null) {
                ret = "error";
            } else {
                ret = e.toString();
            }
            if (activityRef != null && activityRef.get() != null) {
                LoginDialogActivity loginActivity = activityRef.get();
                LoginTracker.sendLoginAuthThird("weibo", -1, ret,
                        loginFrom);
                loginActivity.showLoginError(-1, (String) null);
            }
        }

        @Override public void onCancel() {
            ToastUtils.show(ResourceUtils.getString(R.string.login_cancel));
        }
    }

    /**
     * Holds the activity through a SoftReference. When it has been cleared, handleResponse does
     * nothing.
     */
    private static class QqAuthListener extends QqLoginListener {
        private SoftReference<LoginDialogActivity> activityRef;

        QqAuthListener(LoginDialogActivity loginActivity) {
            activityRef = new SoftReference<>(loginActivity);
        }

        @Override protected void handleResponse(JSONObject values) {
            LoginDialogActivity loginActivity = activityRef.get();
            if (loginActivity != null) {
                if (values == null) {
                    loginActivity.showLoginError(-1, (String) null);
                    LoginTracker.sendLoginAuthThird("qq", -1, "error",
                            loginFrom);
                    return;
                }

                try {
                    // getString throws JSONException when a key is missing, which sends control to
                    // the catch block.
                    String token = values.getString("access_token");
                    String expires = values.getString("expires_in");
                    String openId = values.getString("openid");
                    // Token and openId are set on the Tencent instance only when all three values
                    // are non-empty. The login request below is sent either way.
                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils
                            .isEmpty(openId)) {
                        loginActivity.tencentApi.setAccessToken(token, expires);
                        loginActivity.tencentApi.setOpenId(openId);
                    }

                    LoginTracker.sendLoginAuthThird("qq", 0, null,
                            loginFrom);
                    // Exchanges the openId and token with a 30-day expiry. qqLoginCallback runs
                    // before observeOn; the dismissal runs on the main thread.
                    AccountCtrl.thirdPartyLogin("qq", openId, token, DateUtils.getTimeAfter30Days(),
                            DateUtils.formatDateAfter30Days(), null, userId)
                            .doOnNext(loginActivity.qqLoginCallback)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(new Action1<LoginResponse<LoginResultModel>>() {
                                @Override public void call(LoginResponse<LoginResultModel> resp) {
                                    loginActivity.dismissLoadingDialog();
                                }
                            })
                            .subscribe(new DefaultSubscriber("LoginActivity loginWithThirdPlatformJ()"));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);

                    // A malformed QQ response shows the generic toast and tracks the exception
                    // text as the failure reason.
                    loginActivity.showLoginError(-1, (String) null);
                    String ret = e.toString();
                    LoginTracker.sendLoginAuthThird("qq", -1, ret,
                            loginFrom);
                }
            }
        }
    }
}
