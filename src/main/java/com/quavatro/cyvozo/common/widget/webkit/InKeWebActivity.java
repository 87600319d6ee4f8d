/*
 * Hosts a web page in an in-app WebView and connects it to native login, payment, sharing,
 * download and certification features. Callers start it with openLink or openLinkNoLimit, which
 * pack a WebKitParam into the intent; onCreate reads it in setData, prepares an optional Sonic
 * session and then loads the URL. Web-view and bridge callbacks are posted through WebViewHandler,
 * which applies title, progress, loading and close-button changes on the main thread. Native
 * results from EventBus events, MessageDispatcher messages, SDK listeners and activity results go
 * back to the page by loading javascript:sendInkeJsInfo(...) URLs. Listeners are registered at the
 * end of onCreate and released in onDestroy before the web view is torn down.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galleza.emperor.wxapi.WXPayEntryActivity;
import com.cyvozo.gift.giftwall.event.DiamondBalanceEvent;
import com.cyvozo.gift.giftwall.event.GiftWallEvent;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.commercial.gain.model.Result;
import com.quavatro.cyvozo.business.commercial.pay.ChargeContract;
import com.quavatro.cyvozo.business.commercial.pay.entity.WxPaymentCreateModel;
import com.quavatro.cyvozo.business.commercial.pay.model.PayApiImpl;
import com.quavatro.cyvozo.business.commercial.pay.model.wxpay.WxPayManager;
import com.quavatro.cyvozo.business.login.event.PhoneBindResultEvent;
import com.quavatro.cyvozo.business.redpocket.ShareRedPocketImageDialog;
import com.quavatro.cyvozo.business.user.account.entity.AlipayAuthInfo;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.base.SwipeBackActivity;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.swipelayout.SwipeBackLayout;
import com.quavatro.cyvozo.common.widget.webkit.bridge.InkeJsLoginModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.InkeJavaScriptPayModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.LivePreInfoModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedPocketImageModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedPocketShareModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedeemDiamondModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RightButtonModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.SetTitleModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.ShareInfoModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.WxEmpowerModel;
import com.quavatro.cyvozo.common.widget.webkit.model.StatusCode;
import com.quavatro.cyvozo.common.widget.webkit.model.JSResultModel;
import com.quavatro.cyvozo.common.widget.webkit.model.JSResultWXCertificationModel;
import com.quavatro.cyvozo.common.widget.webkit.model.JSResultZMModel;
import com.quavatro.cyvozo.download.DownloadService;
import com.quavatro.cyvozo.h5container.impl.InkeSonicJavaScriptInterface;
import com.quavatro.cyvozo.h5container.impl.InkeVasSonicSessionClientImpl;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.event.AlipayEvent;
import com.quavatro.cyvozo.mechanism.event.LoginEvent;
import com.quavatro.cyvozo.mechanism.event.MapEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.event.ShareEvent;
import com.quavatro.cyvozo.mechanism.event.ShareToWxEvent;
import com.quavatro.cyvozo.mechanism.event.ToggleEvent;
import com.quavatro.cyvozo.mechanism.event.ZmxySuccessEvent;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;
import com.quavatro.cyvozo.mechanism.log.ShareTracker;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.thirdpart.qq.QqShareHelper;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.ShareResultDispatcher;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaShareHandler;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaShareHandlerFactory;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaSsoHandler;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WbBaseResponse;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaShareCallbacks;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WXAccount;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.user.UserWatcherAdapter;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.webkit.share.UrlShareDialog;
import com.quavatro.cyvozo.webkit.share.platform.ShareEntity;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;

import de.greenrobot.event.EventBus;
import rx.Subscriber;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Acts as bridge target (JsBridgeCallback), page-state listener (HomePageUiCallback) and Weibo
 * share receiver at once, so the web view clients, the JS bridge and the share SDKs all call back
 * into this one activity instance.
 */
public class InKeWebActivity extends SwipeBackActivity implements View.OnClickListener, JsBridgeCallback, HomePageUiCallback,
        WbShareCallback, SinaShareCallbacks.ShareResponseListener {

    /**
     * Applies UI changes requested by the web view clients and bridge. It is created during
     * activity construction, so it uses that thread's looper, and its messages are handled on the
     * thread that owns the views. It holds the activity only weakly, so a message still queued
     * does not keep a closed activity alive.
     */
    private static class WebViewHandler extends Handler {

        private WeakReference<InKeWebActivity> mWeakReference;

        // 更新标题
        public static final int UPDATE_TITLE = 0x01;
        // 更新进度
        public static final int UPDATE_PROGRESS = 0x02;
        // 隐藏进度条
        public static final int HIDE_LOADING = 0x03;
        // 显示进度条
        public static final int SHOW_LOADING = 0x04;
        // 关闭页面
        public static final int FINISH = 0x05;
        // 显示关闭按钮
        public static final int SHOW_CLOSE_BTN = 0x06;

        WebViewHandler(InKeWebActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may already have been collected while a message waited in the queue; in
            // that case the message is dropped.
            if (mWeakReference == null || mWeakReference.get() == null) {
                return;
            }

            InKeWebActivity act = mWeakReference.get();
            Bundle mBundle = msg.getData();

            switch (msg.what) {
                case UPDATE_TITLE:
                    // A title message without a bundle, or with an empty title, leaves the current
                    // title as it is.
                    if (mBundle != null) {
                        String title = mBundle.getString("title");
                        if (!TextUtils.isEmpty(title)) {
                            act.updateTitle(title);
                        }
                    }
                    break;
                case UPDATE_PROGRESS:
                    if (mBundle != null) {
                        int progress = mBundle.getInt("newProgress");
                        act.updateProgress(progress);
                    }
                    break;
                case HIDE_LOADING:
                    act.hideLoading();
                    break;
                case SHOW_LOADING:
                    act.showLoading();
                    break;
                case FINISH:
                    act.finish();
                    break;
                case SHOW_CLOSE_BTN:
                    act.showCloseBtn();
                    break;
            }

            // Passed on to the base Handler once the message has been handled.
            super.handleMessage(msg);
        }
    }

    private static final String WEB_SECRET_PARAM = "n_e=1";

    public final static String weixin = "weixin";

    public static final String WX_WEBKIT = "dmwebkit";

    private InKeWebView webView;

    private InKeWebChromeClient mInKeWebChromeClient;

    private InkeWebViewClient mWebviewClient;

    private String downFileName;

    private boolean allowCancelDown = false;

    private int ViewType = 0;

    private RelativeLayout mWebLayout;

    private TextView txt_title;

    private ImageButton back;

    private ImageView mImageClose;

    private TextView right_txt;

    private RightButtonController rightBtn;

    private RelativeLayout mTitleBar;

    private boolean isNeedChangeTitle = false;

    private ProgressBar loading_progress;

    private View loading_nocontent;

    private Context mContext;

    /**
     * Is built in a field initializer, so it exists before onCreate runs. clearWebView empties its
     * queue before the web view is destroyed.
     */
    private WebViewHandler mInKeWebHandle = new WebViewHandler(this);

    public String shareUrl;

    public String shareImg;

    public String shareTitle;

    public String shareDesc;

    private UrlShareDialog mShareDialog;

    private ShareEntity mEntity;

    private String mSoucreFrom;

    /**
     * Is set to false for pages opened with is_navi_opacity=true. From then on, hideLoading,
     * showLoading and updateProgress leave the progress bar alone.
     */
    private boolean showProgressBar = true;

    private AuthInfo mAuthInfo;

    private ChargeContract.ChargeModel mPayModel;

    private RedPocketShareModel.ImageData shareRedPocketImageData;

    private SinaShareHandler mWeiboShareAPI = null;

    public SinaSsoHandler ssoHandler;

    /**
     * Is set by the page through onNeedBackHomePage. When true, leaving the last history entry
     * also launches the home screen.
     */
    private boolean mBackHomepage = false;

    /**
     * Is raised in onPause and read in the next onResume, so the page gets a refresh notice only
     * when it comes back from the background, not on the first resume after creation.
     */
    private boolean needToFresh = false;

    // wechat
    private IWXAPI wxApi;

    /**
     * Is updated by ShareToWxEvent. ShareResultListener uses it to label a result as "weixin" when
     * true and "weixin_zone" when false.
     */
    private boolean isShareToWx;

    /**
     * Is true after a red-pocket image share has started and false after a normal share dialog
     * opens. Share results are tracked only while it is true.
     */
    private boolean isRedPocketShare;

    private SonicSession sonicSession;
    private InkeVasSonicSessionClientImpl sonicSessionClient;

    /**
     * Holds the only pending login watcher from jsLogin, so a second JS login request replaces the
     * first and onDestroy can detach it.
     */
    private UserWatcherAdapter mLoginWatcher;

    public static void openLink(Context context, WebKitParam webKitParam) {
        if (UserManager.getInstance().isVisitor()) {

            String url = webKitParam.getUrl();
            if (!url.contains("?")) {
                url += "?";
            } else if (!url.endsWith("?") && !url.endsWith("&")) {
                url += "&";
            }
            // The visitor state is read again here. Because this branch is entered only for
            // visitors, the value added is "0" unless that state changes between the two reads.
            url += "isLogin=" + (UserManager.getInstance().isVisitor() ? "0" : "1");
            webKitParam = new WebKitParam(url);

            realOpenLink(context, webKitParam);
        } else {
            realOpenLink(context, webKitParam);
        }
    }

    /**
     * Opens the page without the visitor isLogin rewrite that openLink applies.
     */
    public static void openLinkNoLimit(Context context, WebKitParam webKitParam) {
        realOpenLink(context, webKitParam);
    }

    /**
     * The WebKitParam goes in under the WEBKIT_PARAMS key, which setData reads back. Starting an
     * activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. The click time is stored
     * so later code can measure the delay until the page loads.
     */
    private static void realOpenLink(Context context, WebKitParam webKitParam) {
        Intent intent = new Intent(context, InKeWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("WEBKIT_PARAMS", webKitParam);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("clickTime", System.currentTimeMillis());
        ActivityLauncher.launch(context, intent);
    }

    /**
     * Creates a new dialog each time and keeps it in mShareDialog, which callbackH5ShareResult
     * later asks for the chosen platform. With a null entity the dialog is created but not shown.
     */
    private void gotoWebShareDialog(Activity context, ShareEntity entity) {
        if (context != null) {
            mShareDialog = new UrlShareDialog(context);
            if (entity != null) {
                mShareDialog.setShareItem2(entity);
                try {
                    // Showing the dialog can throw, for example when the window is no longer
                    // valid. The exception is logged so the share attempt simply does nothing.
                    mShareDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setProgressBarVisibility(false);
        setContentView(R.layout.webview);
        this.overridePendingTransition(R.anim.slide_right_in,
                R.anim.empyt_anim);
        mContext = this;

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        this.mPayModel = new PayApiImpl();// 充值支付model
        // The steps run in a fixed order: views are looked up in initView before setData uses
        // them, and setData loads the page. Event listeners are registered last, after the web
        // view exists to receive results.
        initSwipeBackLayout();
        initView();
        setData();
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.app.example/ticker/invoke.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write,follow_app_official_microblog");
        ssoHandler = SinaSsoHandler.create(this, mAuthInfo);
        // 第一步:创建新浪微博的api对象WeiboShareAPI
        mWeiboShareAPI = SinaShareHandlerFactory.createHandler(this, "YOUR_WEIBO_APP_KEY");
        // 注册应用到微博客户端
        mWeiboShareAPI.registerApp();
        // The Weibo share intent is handled only when the activity is recreated from saved state.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleIntent(getIntent(), this);
        }
        registerEventListener();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The page is told it has become visible again through the pageWillAppearNeedRefresh
        // action. The flag is then cleared so a second resume without a pause does not repeat the
        // notice.
        if (needToFresh) {
            String str = "javascript:sendInkeJsInfo('{\"action\":\"pageWillAppearNeedRefresh\"}')";
            webView.loadUrl(str);
        }
        needToFresh = false;
    }

    @Override
    protected void onPause(){
        super.onPause();
        needToFresh = true;
    }
    private void initSwipeBackLayout() {
        // 设置可以左边滑动退出
        final SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
        // Lets the page be dismissed by swiping from the left edge. The edge width comes from
        // ScreenUtils, and the screen is kept on while the page is shown.
        swipeBackLayout.setEdgeTrackingEnabled(1);
        int edgeSize = ScreenUtils.getEdgeSize(this);// 边界值
        swipeBackLayout.setEdgeSize(edgeSize);
        final Window window = getWindow();
        if (window != null) {
            final View view = window.getDecorView();
            if (view != null) {
                view.setKeepScreenOn(true);
            }
        }
    }

    /**
     * 初始化View
     */
    public void initView() {
        this.webView = (InKeWebView) this.findViewById(R.id.webview);
        this.loading_progress = (ProgressBar) findViewById(R.id.loading_process_dialog_progressBar);
        // The progress bar runs from 0 to 10000, and updateProgress scales the web view's 0 to 100
        // progress by 100 to fit this range.
        this.loading_progress.setMax(10000);
        this.loading_nocontent = findViewById(R.id.loading_nocontent);
        this.loading_nocontent.setOnClickListener(this);

        this.txt_title = ((TextView) this.findViewById(R.id.title));
        this.txt_title.setText("");
        this.back = ((ImageButton) this.findViewById(R.id.back));
        this.back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InKeWebActivity.this.onBackPressed();
            }
        });
        this.mImageClose = (ImageView) this.findViewById(R.id.iv_close);
        this.mImageClose.setOnClickListener(this);

        this.right_txt = ((TextView) this.findViewById(R.id.right_txt));
        this.right_txt.setOnClickListener(this);
        // The image button on the right is wrapped in a controller, and clicks on it reach onClick
        // under the R.id.rbtn case.
        this.rightBtn = new RightButtonController((ImageButton) findViewById(R.id.rbtn));
        this.rightBtn.setClickListener(this);

        this.mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);

        this.mWebLayout = (RelativeLayout) findViewById(R.id.inke_web_container);
    }

    /**
     * Sets up clients, the bridge and the download listener before the first load. The client
     * takes the Sonic session, so initVasSonic must run first. Clearing the view and history first
     * means a reused web view keeps nothing from before.
     */
    private void initWebView(Intent intent, boolean canLongClick) {

        if (this.webView != null) {
            this.webView.clearView();
            this.webView.clearHistory();
            this.webView.removeAllViews();

            //注册JavaScript监听
            this.webView.setJsListener(this);
            this.mWebviewClient = new InkeWebViewClient(this, this, mSoucreFrom, sonicSession);
            this.webView.setWebViewClient(this.mWebviewClient);
            this.mInKeWebChromeClient = new InKeWebChromeClient(this, this);
            this.webView.setWebChromeClient(this.mInKeWebChromeClient);
            this.webView.setDownloadListener(new DownloadStartListener());
            //添加WebView JS对象
            intent.putExtra("loadUrlTime", System.currentTimeMillis());
            // Exposes the Sonic client to page scripts under the name "sonic". The intent passed
            // in already carries loadUrlTime as well as the clickTime from realOpenLink.
            webView.addJavascriptInterface(new InkeSonicJavaScriptInterface(sonicSessionClient, intent), "sonic");
            // When long clicks are not allowed, a listener that returns true consumes every long
            // press, so the web view's own long-press handling does not run.
            if (!canLongClick) {
                this.webView.setLongClickable(true);
                this.webView.setOnLongClickListener(v -> true);
            }
        }
    }

    /**
     * Creates a Sonic session for the URL and binds a new session client to it. If creation fails
     * or returns null, sonicSession and sonicSessionClient stay null and the page loads without
     * them; exceptions are swallowed for the same reason.
     */
    private void initVasSonic(String url) {

        try {
            SonicSessionConfig.Builder sessionConfigBuilder = new SonicSessionConfig.Builder();
            sessionConfigBuilder.setSupportLocalServer(true);

            sonicSession = SonicEngine.getInstance().createSession(url, sessionConfigBuilder.build());
            if (null != sonicSession) {
                sonicSession.bindClient(sonicSessionClient = new InkeVasSonicSessionClientImpl());
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 32973 go to the Weibo SSO handler. Exceptions from its callback
        // are logged and do not stop the checks that follow.
        if (requestCode == 32973) {
            try {
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // QQ share results are handled only on RESULT_OK, while QZone results are always passed to
        // the Tencent SDK. Both report to qqShareListener.
        if (requestCode == Constants.REQUEST_QQ_SHARE && resultCode == Activity.RESULT_OK) {
            Tencent.handleResultData(data, qqShareListener);
        }
        if (requestCode == Constants.REQUEST_QZONE_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
        // A successful result for request code 1 reloads the current page.
        if (resultCode == RESULT_OK && requestCode == 1) {
            this.webView.reload();
        }

        // Every result, whatever its request code, is also passed to the chrome client.
        if (this.mInKeWebChromeClient != null) {
            this.mInKeWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 点击回退按钮。如果InkeWebView还有历史不为空，则回退一级，否则退出InkeWebView
     */
    @Override
    public void onBackPressed() {
        IKLog.debug("onBackPressed.......");
        try {
            // Going back in history has priority over every exit rule below.
            if (this.webView != null && this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                // Opening from the new-user guide sends the user to the home screen.
                if (mSoucreFrom.equals("new_user_guide")) {
                    //新用户引导流程, 直接进入首页
                    DMGT.launchIntent(this, null);
                    finish();
                }
                if (mBackHomepage) {
                    //回退到首页
                    DMGT.launchIntent(this, null);
                }
                // Once the web view history is exhausted, the activity is closed by the superclass
                // in each case; the branches above only add a home-screen launch first.
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the WebKitParam, applies its settings to the fields and views, and starts the first
     * load. A missing intent, missing extras or missing param closes the activity without loading
     * anything.
     */
    private void setData() {
        Intent intent = this.getIntent();
        if (intent == null || intent.getExtras() == null) {
            finish();
        } else {
            WebKitParam webKitParam = (WebKitParam) intent.getSerializableExtra("WEBKIT_PARAMS");
            if (webKitParam == null) {
                finish();
                return;
            }
            String title = webKitParam.getTitle();
            this.downFileName = webKitParam.getDownFileName();
            this.ViewType = webKitParam.getType();
            this.allowCancelDown = webKitParam.isDownCancelAllow();
            shareImg = webKitParam.getShare_img();
            shareTitle = webKitParam.getShare_title();
            shareDesc = webKitParam.getShare_desc();
            mSoucreFrom = webKitParam.getFrom();
            final String url = webKitParam.getUrl();
            // The Sonic session has to exist before initWebView, because that method hands it to
            // the web view client.
            initVasSonic(url);

            // An opaque-navigation page lets the web view fill the whole container, with a
            // transparent title bar drawn on top of it. The bar is removed and added again so it
            // becomes the last child and is drawn above the web view. The progress bar is turned
            // off for good through showProgressBar.
            if (!TextUtils.isEmpty(url) && url.contains("is_navi_opacity=true")) {
                mWebLayout.setBackgroundColor(Color.TRANSPARENT);
                mTitleBar.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                webView.setLayoutParams(layoutParams);
                mWebLayout.removeView(mTitleBar);
                mWebLayout.addView(mTitleBar);
                mTitleBar.setBackgroundColor(Color.TRANSPARENT);
                mTitleBar.setVisibility(View.VISIBLE);
                // setBackground exists only from API 16; older devices use the deprecated
                // setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                {
                    mTitleBar.setBackground(getResources().getDrawable(R.drawable.moka_bg));
                }
                else
                {
                    mTitleBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.moka_bg));
                }
                loading_progress.setVisibility(View.GONE);
                showProgressBar = false;
            }

            this.initWebView(intent, webKitParam.canLongClick);
            // An explicit title is fixed, so isNeedChangeTitle stays false and page titles from
            // onReceivedTitle are ignored. Without one, the page's own title is used.
            if (!StringUtils.isBlank(title))
            {
                this.updateTitle(title);
            } else {
                this.isNeedChangeTitle = true;
            }

            // The share button is shown up front only when all three share fields are non-blank.
            // The page can show it later through a ShareEvent.
            if (!StringUtils.isBlank(shareImg) && !StringUtils.isBlank(shareTitle) && !StringUtils.isBlank(shareDesc)) {
                this.rightBtn.setRightButtonVisibility(View.VISIBLE);
            }
            this.loadUrl(url);
        }
    }

    /**
     * 捕捉硬件回退按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The hardware back key is routed through onBackPressed and marked as handled, so the
        // history and home-screen rules apply to it too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackPressed();
            handled = true;
        } else {
            IKLog.debug("onKeyDown.......");
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * 结束正在显示的Loading
     */
    @Override
    public void onHideLoading() {
        // Like the other UI callbacks, this posts to the handler rather than touching views
        // directly, so it works no matter which thread calls it.
        if (this.mInKeWebHandle != null) {
            this.mInKeWebHandle.sendEmptyMessage(WebViewHandler.HIDE_LOADING);
        }
    }

    /**
     * 开始展示Loading
     */
    @Override
    public void onStartLoading() {
        if (this.mInKeWebHandle != null) {
            this.mInKeWebHandle.sendEmptyMessage(WebViewHandler.SHOW_LOADING);
        }
    }

    @Override
    public void onLoadShareUrl(String url) {
        if (!StringUtils.isBlank(url)) {
            this.shareUrl = url;
        }
    }

    /**
     * 更新标题
     */
    @Override
    public void onReceivedTitle(String title) {
        // Titles are forwarded only when no fixed title was supplied and the new title is not
        // blank.
        if (this.mInKeWebHandle != null && this.isNeedChangeTitle && !StringUtils.isBlank(title)) {
            Message msg = new Message();
            msg.what = WebViewHandler.UPDATE_TITLE;
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            msg.setData(bundle);
            this.mInKeWebHandle.sendMessage(msg);
        }
    }

    @Override
    public void onFinish() {
        if (this.mInKeWebHandle != null) {
            this.mInKeWebHandle.sendEmptyMessage(WebViewHandler.FINISH);
        }
    }

    @Override
    public void onProgressChanged(int newProgress) {

        Message msg = new Message();
        msg.what = WebViewHandler.UPDATE_PROGRESS;
        Bundle bundle = new Bundle();
        bundle.putInt("newProgress", newProgress);
        msg.setData(bundle);
        // The raw 0 to 100 value travels in the bundle, and updateProgress rescales it on the
        // handler's thread.
        this.mInKeWebHandle.sendMessage(msg);
    }

    @Override
    public void onShowCloseBtn() {
        if (this.mInKeWebHandle != null) {
            this.mInKeWebHandle.sendEmptyMessage(WebViewHandler.SHOW_CLOSE_BTN);
        }
    }

    @Override
    public void onInitTitlebar() {
        // Hides both right-side controls; setRightButton or a ShareEvent can show them again.
        this.right_txt.setVisibility(View.INVISIBLE);
        this.rightBtn.setRightButtonVisibility(View.INVISIBLE);
    }

    private void hideLoading() {
        if (this.loading_progress != null && showProgressBar) {
            this.loading_progress.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (this.loading_progress != null && showProgressBar) {
            this.loading_progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新标题
     */
    private void updateTitle(String title) {
        if (this.txt_title != null && !StringUtils.isBlank(title)) {
            this.txt_title.setText(title);
        }
    }

    /**
     * 更新WebView加载的进度
     */
    private void updateProgress(int progress) {
        // Only type 4 pages show progress; for other types any progress update hides the bar. For
        // type 4, progress 45 sets the bar to 4500 of 10000, and progress 100 gives 10000, equal
        // to the max, which hides the bar.
        if (this.loading_progress != null && showProgressBar) {
            if (this.ViewType == 4) {
                if (progress * 100 == this.loading_progress.getMax()) {
                    loading_progress.setVisibility(View.GONE);
                } else {
                    loading_progress.setVisibility(View.VISIBLE);
                    loading_progress.setProgress(progress * 100);
                }

            } else {
                loading_progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The close button appears only while there is history to go back through, giving a one-tap
     * exit from deep pages. At the root page the back button already exits, so the close button is
     * hidden.
     */
    private void showCloseBtn() {
        if (this.webView != null) {
            if (this.webView.canGoBack()) {
                if (this.mImageClose != null) {
                    if (!this.mImageClose.isShown()) {
                        this.mImageClose.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (this.mImageClose != null && this.mImageClose.isShown()) {
                    this.mImageClose.setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    public void setRightButton(RightButtonModel
                                            inkeJavaScriptSetRightBtn) {
        // From this point, clicks on either right-side control are sent to the page instead of
        // opening the native share dialog.
        this.isJsSetInfo = true;
        // buttonImageType 1 shows the image button and 0 shows the text with buttonText. Any other
        // value sets the JS flag but leaves both controls unchanged.
        if (inkeJavaScriptSetRightBtn.data.buttonImageType == 1) {// 右上角显示图片
            this.right_txt.setVisibility(View.INVISIBLE);
            this.rightBtn.setRightButtonVisibility(View.VISIBLE);
        } else if (inkeJavaScriptSetRightBtn.data.buttonImageType == 0) {// 右上角显示文字
            this.rightBtn.setRightButtonVisibility(View.INVISIBLE);
            this.right_txt.setVisibility(View.VISIBLE);

            this.right_txt.setText(inkeJavaScriptSetRightBtn.data.buttonText);
        }
    }

    @Override
    public void setShareInfo(ShareInfoModel inkeJavaScriptShare)
    {
        // The existing entity is reused and every field is overwritten, so nothing from an earlier
        // share stays behind. Later right-button shares use this entity too.
        if (mEntity == null) {
            mEntity = new ShareEntity();
        }

        mEntity.title = inkeJavaScriptShare.data.title;
        mEntity.imgUrl = inkeJavaScriptShare.data.imgUrl;
        mEntity.url = inkeJavaScriptShare.data.url;
        mEntity.content = inkeJavaScriptShare.data.content;
        mEntity.imageUrls=inkeJavaScriptShare.data.imageUrls;
        mEntity.extraUrl=inkeJavaScriptShare.data.extraUrl;
        mEntity.extraItems =inkeJavaScriptShare.data.extraItems;
        shareAndMaiDian(mEntity);
    }

    @Override
    public void updateLivePreInfo(LivePreInfoModel model) {
        if (model.data != null) {

        }
    }

    @Override
    public void jsClosePage() {
        this.finish();
    }

    @Override
    public void setWXEmpowerModel(WxEmpowerModel model) {
        // Without WeChat installed, an explanatory dialog is shown and no auth request is sent.
        if (!WXAccount.getInstance(this).isWxInstalled()) {
            DialogUtils.showWeixinDialog(this,
                    AppContexts.getString4(com.quavatro.cyvozo.common.R.string.share_fail_not_install_tip));
            return;
        }

        WXAccount.getInstance(this).sendAuthRequest();
    }

    public void onEventMainThread(LoginEvent event) {
        // Only the WeChat auth-code login kind is handled. The token from the login bundle is
        // passed to the page as the code of a bindWeChatResult action.
        if (event != null && event.loginKind.equals("get_weixin_code")
                && event.loginBundle != null) {
            String code = event.loginBundle.getString("_wxapi_sendauth_resp_token");

            JSResultWXCertificationModel model = new JSResultWXCertificationModel();
            model.action = "bindWeChatResult";
            model.data = new JSResultWXCertificationModel.JSResultData();
            model.data.code = code;
            String str = "javascript:sendInkeJsInfo(" + SafeJsonUtils.toJson(model) + ")";

            this.webView.loadUrl(str);
        }
    }

    @Override
    public void jsPay(final InkeJavaScriptPayModel inkeJavaScriptPayModel) {

        // Three checks must pass in turn before an order is created: WeChat is installed, its API
        // level reaches the threshold below, and the bridge model carries data.
        if (!wxApi.isWXAppInstalled()) {
            if (this != null) {
                ToastUtil.show(AppContexts
                        .getString4(R.string.share_not_install_tip));
            }
            return;
        }

        // 检查是否支持微信支付
        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 0x22000001;

        if (!isPaySupported) {
            ToastUtil.show(AppContexts
                    .getString4(R.string.charge_unsupport_choose_another_paymethod));
            return;
        }

        if (this.mContext != null && inkeJavaScriptPayModel != null && inkeJavaScriptPayModel.data != null) {
            // The order is created on the server with the "weixin" channel. The filter drops
            // failed responses, so onNext sees only successful orders with data.
            this.mPayModel.createWeChatOrder(
                    inkeJavaScriptPayModel.data.chargeId, weixin, inkeJavaScriptPayModel.data.extendAct,
                    inkeJavaScriptPayModel.data.extendData)
                    .filter(new Func1<BeanResponse<WxPaymentCreateModel>, Boolean>() {

                @Override
                public Boolean call(BeanResponse<WxPaymentCreateModel> rsp) {
                    WxPaymentCreateModel model = rsp.getData();
                    // A failure is a response marked unsuccessful, missing data, or non-zero
                    // dm_error. Error 2008 shows the server's message; 604 shows it, logs the user
                    // out and opens login; any other code shows a generic payment-failure toast.
                    if (!rsp.success || (model == null) || (model.dm_error != 0)) {
                        int errorCode = rsp.getErrorCode();
                        String errormsg = rsp.getErrorMessage();
                        if (errorCode == 2008) {
                            ToastUtil.show(errormsg);
                        } else if (604 == rsp.getErrorCode()) {
                            ToastUtil.show(errormsg);
                            UserManager.getInstance().logout();
                            ServiceCenter.resolve(LoginService.class).login(mContext);
                        } else {
                            ToastUtil.show(AppContexts
                                    .getString4(R.string.charge_pay_failure));
                        }
                        return false;
                    }
                    return true;
                }
            }).subscribe(new Subscriber<BeanResponse<WxPaymentCreateModel>>() {

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    ToastUtil.show(AppContexts
                            .getString4(R.string.charge_pay_failure));
                }

                @Override
                public void onNext(BeanResponse<WxPaymentCreateModel> rsp) {
                    if ((rsp != null) && rsp.isSuccess() && (rsp.getData() != null)) {
                        WxPaymentCreateModel model = rsp.getData();
                        // The order id is stored in a static field on the WeChat pay entry
                        // activity before payment starts, so it is already there when that
                        // activity receives the pay result.
                        WXPayEntryActivity.currentOrderId = model.order;
                        if (mContext != null) {
                            WxPayManager.getInstance(mContext).pay(model);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void followAnchor() {
    }

    @Override
    public void jsLogin(final InkeJsLoginModel mModel) {
        // Starts account login first, then waits for it through a user watcher. The uid and sid
        // query fragments are captured now, before login changes them, so they can be swapped for
        // the new ones later.
        ServiceCenter.resolve(LoginService.class).loginWithAccount
                (AppContexts.getApplication(), "WEB");
        final Func0<String> UID = () -> "uid=" + UserManager.getInstance().getUid();
        final Func0<String> SID = () -> "sid=" + UserManager.getInstance().getSession();
        final Func0<String> LOGIN = () -> "isLogin=1";
        final String oldUid = UID.call();
        final String oldSid = SID.call();
        final String oldLogin = "isLogin=0";
        UserWatcherAdapter watcher = new UserWatcherAdapter() {
            @Override
            public void afterLogin() {
                super.afterLogin();
                // Only a real login counts. If the user is still a visitor after afterLogin,
                // nothing is loaded and the watcher stays registered.
                if (!UserManager.getInstance().isVisitor()) {
                    WebKitParam webKitParam = new WebKitParam(null);
                    String url = mModel.data.url;
                    try {
                        url = URLDecoder.decode(url, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    final String uid = UID.call();
                    final String sid = SID.call();
                    final String login = LOGIN.call();

                    final String pageUrl = webView != null ? webView.getUrl() : null;
                    final String finalUrl = isSameHost(url, pageUrl)
                            ? url.replace(oldUid, uid).replace(oldSid, sid).replace(oldLogin, login)
                            : url;

                    webKitParam.setUrl(finalUrl);
                    if (mWebviewClient != null) {
                        // Asks the client to clear history after this load, so going back does not
                        // return to the logged-out page.
                        mWebviewClient.setNeedClearHistory(true);
                    }
                    loadUrl(finalUrl);
                    // The watcher removes itself after one successful login, so later logins do
                    // not reload the page again.
                    UserManager.getInstance().removeWatcher(this);
                }
            }
        };

        // Only one watcher is kept; an earlier pending one is detached before the new one is
        // added.
        if (mLoginWatcher != null) {
            UserManager.getInstance().removeWatcher(mLoginWatcher);
        }
        mLoginWatcher = watcher;
        UserManager.getInstance().addWatcher(watcher);
    }

    /**
     * Compares hosts without regard to case. An empty URL, or a URL that has no host, gives false.
     */
    private static boolean isSameHost(String url, String pageUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String pageHost = Uri.parse(pageUrl).getHost();
        return !TextUtils.isEmpty(host) && host.equalsIgnoreCase(pageHost);
    }

    @Override
    public void setShareRedPocketImageInfo(RedPocketShareModel model) {
        if (model != null && model.data != null) {
            // The source tag is written into the shared data before it is stored, so both the
            // dialog and later result tracking carry it. Setting isRedPocketShare makes
            // ShareResultListener report the outcome.
            model.data.from = mSoucreFrom;
            shareRedPocketImageData = model.data;
            isRedPocketShare = true;
            // the page's red pocket opens its share picture
            RedPocketImageModel.RedPocketImageInfo pocket = new RedPocketImageModel.RedPocketImageInfo();
            pocket.url = model.data.url;
            pocket.customTitle = model.data.customTitle;
            pocket.shareFrom = model.data.shareFrom;
            pocket.extraText = model.data.from;
            ShareRedPocketImageDialog dialog = new ShareRedPocketImageDialog(this);
            dialog.setShareItem2(pocket);
            dialog.show();
        }
    }

    @Override
    public void setTopTitle(SetTitleModel model) {
        // Unlike onReceivedTitle, this always sets the title, even when a fixed title was
        // supplied, and a null model clears it.
        if (model != null && model.data != null) {
            txt_title.setText(model.data.title);
        } else {
            txt_title.setText("");
        }
    }

    @Override
    public void redeemDiamondCallBack(RedeemDiamondModel model) {
        // Only a successful redemption posts the balance event, shows the toast and closes the
        // page; a failure leaves the page open with no native feedback.
        if (model != null && model.data != null && model.data.isSuccess()) {
            EventBus.getDefault().post(new DiamondBalanceEvent());
            ToastUtil.show("兑换成功");
            finish();
        }
    }

    @Override
    protected void onStart() {
        IKLog.debug("onStart.......");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        IKLog.debug("onDestroy.......");
        // Teardown runs in a fixed order. Listeners and the login watcher are removed first so no
        // late event reaches the web view while or after it is destroyed. The Sonic session is
        // released last.
        removeEventListener();
        if (mLoginWatcher != null) {
            UserManager.getInstance().removeWatcher(mLoginWatcher);
            mLoginWatcher = null;
        }
        clearWebView();
        // Is true only when the activity is closing for good, not when it is destroyed for a
        // configuration change; only in that case is the home or launcher screen opened.
        if (isFinishing()) {
            DMGT.openHomeOrLauncher(this);
        }
        if (sonicSession != null) {
            sonicSession.destroy();
            sonicSession = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(final View arg0) {
        switch (arg0.getId()) {
            case R.id.back:
            case R.id.back_tv:
                this.onBackPressed();
                break;
            case R.id.iv_close:
                this.finish();
                break;
            case R.id.loading_nocontent:
                if (this.webView != null) {
                    // Tapping the no-content view retries the web view's original URL.
                    this.webView.loadUrl(this.webView.getOriginalUrl());
                }
                break;
            case R.id.rbtn:
                // js设置过右上角按钮则通知js，否则直接分享
                if (isJsSetInfo) {
                    String str = "javascript:sendInkeJsInfo('{\"action\":\"onTitleRightButtonClick\"}')";
                    this.webView.loadUrl(str);
                } else {
                    shareAndMaiDian();
                }
                break;
            case R.id.right_txt:
                // The text button does nothing until the page has configured it.
                if (this.isJsSetInfo) {
                    String str = "javascript:sendInkeJsInfo('{\"action\":\"onTitleRightButtonClick\"}')";
                    this.webView.loadUrl(str);
                }
                break;
            default:
                break;
        }
    }

    private void loadUrl(String url) {
        IKLog.info("InkeWebActivity WebView loadUrl:%s", url);
        // Hides the no-content view before each load, so a retry or a new URL starts from a clean
        // state.
        this.loading_nocontent.setVisibility(View.GONE);
        this.webView.loadUrl(url);
    }

    private void clearWebView() {
        // Pending handler messages are dropped first, so none of them can touch views after the
        // web view is destroyed.
        if (this.mInKeWebHandle != null) {
            this.mInKeWebHandle.removeCallbacksAndMessages(null);
        }

        if (this.webView != null) {
            ((ViewGroup)this.webView.getParent()).removeView(this.webView);
            this.webView.setJsListener(null);
            this.webView.clearAnimation();
            this.webView.clearChildFocus(this.webView);
            this.webView.clearDisappearingChildren();
            this.webView.clearFocus();
            this.webView.clearHistory();
            this.webView.clearMatches();
            this.webView.clearSslPreferences();
            this.webView.clearView();
            this.webView.onPause();
            this.webView.destroy();
        }
    }

    /**
     * 屏幕旋转了
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void finish() {
        // The exit animation is set after super.finish so that it replaces the default transition.
        super.finish();
        this.overridePendingTransition(R.anim.empyt_anim,
                R.anim.slide_right_out);
    }

    @Override
    public void onResponse(WbBaseResponse baseResponse) {
    }

    // ///////////////////////////////////////
    // qq

    public IUiListener qqShareListener = new IUiListener() {

        // Is shared by all QQ completions for this activity. A success toast is shown at most once
        // within a 300 ms window.
        long lastShareTime = -1;

        @Override
        public void onCancel() {
            // The page is told of the cancel before the toast is shown. Share types 0 and 1 show
            // the same toast, and any other type shows none.
            callbackH5ShareResult(false);
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    ToastUtil.show(AppContexts.getString4(R.string.share_cancel));
                    break;
                case 1:
                    ToastUtil.show(AppContexts.getString4(R.string.share_cancel));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onComplete(Object response) {
            // The page callback runs on every completion, and only the toast is debounced. For
            // example, two completions 120 ms apart send two callbacks but show one toast; a third
            // at 400 ms shows another toast.
            callbackH5ShareResult(true);
            long curTime = System.currentTimeMillis();
            if (-1 == lastShareTime || curTime - lastShareTime >= 300) {
                lastShareTime = System.currentTimeMillis();
                switch (QqShareHelper.getInstance().shareType) {
                    case 0:
                        ToastUtil.show(AppContexts.getString4(R.string.share_success));
                        break;
                    case 1:
                        ToastUtil.show(AppContexts.getString4(R.string.share_success));
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onError(UiError e) {
            callbackH5ShareResult(false);
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    ToastUtil.show(AppContexts.getString4(R.string.share_failure));
                    break;
                case 1:
                    ToastUtil.show(AppContexts.getString4(R.string.share_failure));
                    break;
                default:
                    break;
            }
        }
    };

    // ///////////////////////////////////////
    // listeners

    /**
     * 微信分享结果回调监听类，返回此次分享的状态（成功，失败，取消）
     */
    private class ShareResultListener implements MessageListener {

        /**
         * URL-encodes the image URL for tracking, for example "a b" becomes "a+b". If encoding
         * fails, or the input is empty so the result is blank, the raw URL is used.
         */
        public void setEndShare(String imgUrl, String platform, String statu, String errmsg) {
            String encoderUrl = "";
            try {
                encoderUrl = URLEncoder.encode(imgUrl, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (StringUtils.isBlank(encoderUrl)) {
                encoderUrl = imgUrl;
            }
            ShareTracker.trackShareResult(encoderUrl, 0, platform, statu, errmsg, "");
        }

        /**
         * Returns the image URL of the red-pocket share, or an empty string when no share data or
         * image URL is present.
         */
        private String getUrl() {
            if (shareRedPocketImageData != null && !TextUtils.isEmpty(shareRedPocketImageData.imageUrl)) {
                return shareRedPocketImageData.imageUrl;
            }
            return "";
        }

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {

            // The status code comes in arg1: 1 is success, 2 is cancel, and 3, 4, -5, -3 and -1
            // are failures. Other codes are ignored. Tracking happens only for red-pocket shares,
            // while the page callback is sent for every share.
            switch (arg1) {
                // 3 和 4 没有 break，依次贯穿到下面的失败分支
                case 3:
                case 4:
                case -5:
                case -3:
                case -1:
                    if (isRedPocketShare && shareRedPocketImageData != null)
                        setEndShare(getUrl(), (isShareToWx) ? "weixin" : "weixin_zone", "-1", dataobj + "");
                    callbackH5ShareResult(false);
                    break;
                case 1:
                    callbackH5ShareResult(true);
                    if (isRedPocketShare && shareRedPocketImageData != null)
                        setEndShare(getUrl(), (isShareToWx) ? "weixin" : "weixin_zone", "0", "");
                    break;
                case 2:
                    if (isRedPocketShare && shareRedPocketImageData != null)
                        setEndShare(getUrl(), (isShareToWx) ? "weixin" : "weixin_zone", "-1", AppContexts
                                .getString4(R.string.share_cancel));
                    callbackH5ShareResult(false);
                    break;
            }
        }
    }

    private class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads are handed to DownloadService with the application context, because this
            // activity is closed straight after.
            ToastUtil.show(getResources().getString(R.string.acco_tip_downing));
            DownloadService.start(getApplicationContext(), url);

            // finish is posted to the UI thread, so the call is valid even if the download
            // callback arrives on another thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    finish();
                }
            });
        }
    }

    // 微信分享接口结果回调监听
    private MessageListener mWxShareListener;

    /**
     * Is set by setRightButton and is never reset in this activity, so once set it stays set for
     * the life of the page.
     */
    private boolean isJsSetInfo = false;

    private void registerEventListener() {
        // The isRegistered check lets this method run more than once without registering twice
        // with EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (this.mWxShareListener == null) {
            this.mWxShareListener = new ShareResultListener();
        }
        // Share results from the dispatcher arrive under key 50000, and removeEventListener must
        // use the same key and listener instance to detach it.
        MessageDispatcher.getInstance().addListener(50000, this.mWxShareListener);
    }

    /**
     * Must run before the web view is destroyed, because the handlers registered here load
     * JavaScript into it.
     */
    private void removeEventListener() {
        EventBus.getDefault().unregister(this);
        MessageDispatcher.getInstance().removeListener(50000, this.mWxShareListener);
        this.mWxShareListener = null;
    }

    public void onEventMainThread(ShareEvent webShareEvent) {
        if (webShareEvent != null) {
            ShareEntity entity = webShareEvent.getShareEntity();
            // An entity with a title replaces mEntity and shows the share button. One without a
            // title is ignored, and a router-triggered share then uses whatever entity was stored
            // before.
            if (entity != null && !TextUtils.isEmpty(entity.title)) {
                if (this.rightBtn != null) {
                    mEntity = entity;
                    this.rightBtn.setRightButtonVisibility(View.VISIBLE);
                }
            }
            if (webShareEvent.isFromRouter()) {
                shareAndMaiDian();
            }
        }
    }

    public void onEventMainThread(GiftWallEvent event) {
        if (this.webView != null) {
            // Reports a successful payment to the page by sending status 1 in a payResult action.
            String str = "javascript:sendInkeJsInfo('{\"action\":\"payResult\",\"data\":{\"status\":1}}')";
            this.webView.loadUrl(str);
        }
    }

    public void onEventMainThread(AlipayEvent alipayEvent) {
        if (alipayEvent != null) {
            try {
                final AlipayAuthInfo alipayAuthInfo = alipayEvent.authInfo;
                if (this.webView != null && alipayAuthInfo != null) {
                    // Builds the certification URL from the auth result and token, with
                    // from_source set to "0" for the uc or city sources and "1" otherwise. The
                    // load is posted to mHandler so it runs as a separate message rather than
                    // inside the event callback.
                    final RequestParams requestParams = new RequestParams(ConfigUrl.CERTIF_USER_INFO.getUrl());
                    requestParams.addParam("error_code", alipayAuthInfo.resultStatus);
                    requestParams.addParam("query_token", alipayAuthInfo.auth_code);

                    if (!StringUtils.isBlank(mSoucreFrom)
                            && (mSoucreFrom.equalsIgnoreCase("uc") || mSoucreFrom.equalsIgnoreCase("city"))) {
                        requestParams.addParam("from_source", "0");
                    } else {
                        requestParams.addParam("from_source", "1");
                    }

                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                webView.loadUrl(requestParams.buildUrl());
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears isRedPocketShare so result tracking stops for normal shares, and tags the entity with
     * the current source before showing the dialog. Does nothing until an entity has been stored.
     */
    public void shareAndMaiDian() {
        if (mEntity != null) {
            isRedPocketShare = false;
            mEntity.extraText = mSoucreFrom;
            gotoWebShareDialog(this, mEntity);
        }
    }

    /**
     * Shares the given entity directly. Unlike the no-argument version, it does not change
     * isRedPocketShare.
     */
    public void shareAndMaiDian(ShareEntity shareEntity) {
        if (shareEntity != null) {
            shareEntity.extraText = mSoucreFrom;
            gotoWebShareDialog(this, shareEntity);
        }
    }

    public void onEventMainThread(ZmxySuccessEvent zmxySuccess) {
    }

    public void onEventMainThread(MapEvent event) {

        // If the page is on either of these two URL prefixes, the event closes the activity.
        // Otherwise the event parameters are sent to the page in a zmxy action.
        if (this.webView != null && this.webView.getUrl() != null) {
            if (this.webView.getUrl().startsWith("https://zmcustprod.zmxy.com.cn/certify/guide")) {
                finish();
            } else if (this.webView.getUrl().startsWith("https://render.alipay.com")) {

                finish();
            } else {
                JSResultZMModel resultModel = new JSResultZMModel();
                resultModel.action = "zmxy";
                resultModel.data = event.params;
                String str = "javascript:sendInkeJsInfo(" + SafeJsonUtils.toJson(resultModel) + ")";
                this.webView.loadUrl(str);
            }
        }
    }

    @Override
    public void onNeedBackHomePage(boolean backHomepage) {
        mBackHomepage = backHomepage;
    }

    public void onEventMainThread(ShareToWxEvent platformEvent) {
        if (platformEvent != null) {
            this.isShareToWx = platformEvent.shareToWx;
        }
    }

    /**
     * Turns the on or off state of the Weibo toggle event into a success or failure share callback
     * to the page.
     */
    public void onEventMainThread(ToggleEvent weiboShareEvent) {
        if (weiboShareEvent != null) {
            if (weiboShareEvent.on) {
                callbackH5ShareResult(true);
            } else {
                callbackH5ShareResult(false);
            }
        }
    }

    /**
     * Sends the share result to the page as a shareUrl action with result 1 for success or 0 for
     * failure. The dialog's share type 1 to 5 selects qq, qzone, wechat, moments or weibo; any
     * other type, or no share dialog yet, sends nothing.
     */
    public void callbackH5ShareResult(boolean status) {
        if (this.webView != null && this.mShareDialog != null) {
            if (status) {
                switch (mShareDialog.getShareType2()) {
                    case 1: {
                        String str = "javascript:sendInkeJsInfo('{\"action\":\"shareUrl\",\"data\":{\"result\":1,\"platform\":\"qq\"}}')";
                        this.webView.loadUrl(str);
                    }
                    break;
                    case 2: {
                        String str = "javascript:sendInkeJsInfo('{\"action\":\"shareUrl\",\"data\":{\"result\":1,\"platform\":\"qzone\"}}')";
                        this.webView.loadUrl(str);
                    }
                    break;
                    case 3: {
                        String str = "javascript:sendInkeJsInfo('{\"action\":\"shareUrl\",\"data\":{\"result\":1,\"platform\":\"wechat\"}}')";
                        this.webView.loadUrl(str);
                    }
                    break;
                    case 4: {
                        String str = "javascript:sendInkeJsInfo('{\"action\":\"shareUrl\",\"data\":{\"result\":1,\"platform\":\"moments\"}}')";
                        this.webView.loadUrl(str);
                    }
                    break;
                    case 5: {
                        String str = "javascript:sendInkeJsInfo('{\"action\":\"shareUrl\",\"data\":{\"result\":1,\"platform\":\"weibo\"}}')";
                        this.webView.loadUrl(str);
                    }
                    break;
                    default:
                        break;
                }
            } else {
                switch (mShareDialog.getShareType2()) {
                    case 1: {
                        String str = "javascript:sendInkeJsInfo('{\"action\":\"shareUrl\",\"data\":{\"result\":0,\"platform\":\"qq\"}}')";
                        this.webView.loadUrl(str);
                    }
                    break;
                    case 2: {
                        String str = "javascript:sendInkeJsInfo('{\"action\":\"shareUrl\",\"data\":{\"result\":0,\"platform\":\"qzone\"}}')";
                        this.webView.loadUrl(str);
                    }
                    break;
                    case 3: {
                        String str = "javascript:sendInkeJsInfo('{\"action\":\"shareUrl\",\"data\":{\"result\":0,\"platform\":\"wechat\"}}')";
                        this.webView.loadUrl(str);
                    }
                    break;
                    case 4: {
                        String str = "javascript:sendInkeJsInfo('{\"action\":\"shareUrl\",\"data\":{\"result\":0,\"platform\":\"moments\"}}')";
                        this.webView.loadUrl(str);
                    }
                    break;
                    case 5: {
                        String str = "javascript:sendInkeJsInfo('{\"action\":\"shareUrl\",\"data\":{\"result\":0,\"platform\":\"weibo\"}}')";
                        this.webView.loadUrl(str);
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    public void onEventMainThread(PhoneBindResultEvent event) {
        JSResultModel result = new JSResultModel();
        result.action = "bindPhoneResult";
        result.data = new JSResultModel.JSResultData();
        result.data.code = event.code;
        result.data.message = event.msg;
        String str = "javascript:sendInkeJsInfo(" + SafeJsonUtils.toJson(result) + ")";
        this.webView.loadUrl(str);
    }

    public void onEventMainThread(StatusCode event) {
        // The status code is written straight into the JSON text, so the page receives it as a
        // bare number.
        String str = "javascript:sendInkeJsInfo('{\"action\":\"isAlipayInstalled\",\"data\":{\"code\":" + event.code + "}}')";
        this.webView.loadUrl(str);
    }

    public void onEventMainThread(Result event) {
        // Maps the certification result's code and message into an idcertificationResult action
        // for the page.
        JSResultModel result = new JSResultModel();
        result.action = "idcertificationResult";
        result.data = new JSResultModel.JSResultData();
        result.data.code = event.code;
        result.data.message = event.message;
        String str = "javascript:sendInkeJsInfo(" + SafeJsonUtils.toJson(result) + ")";
        this.webView.loadUrl(str);
    }

    /**
     * Each Weibo SDK outcome is passed to ShareResultDispatcher.
     */
    @Override
    public void onWbShareCancel() {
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
