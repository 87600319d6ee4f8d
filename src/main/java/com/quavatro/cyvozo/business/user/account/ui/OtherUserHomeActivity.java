/*
 * Shows another user's home page and collects the outcome of shares made from it. Callers use
 * startWithUserModel or startWithUserId, which send visitors to login instead; initLayout then
 * turns the extras into a ViewParam and shows UserHomeNewView. Weibo and QQ share results come
 * back through onActivityResult and the SDK callbacks, which post dispatcher messages whose arg1
 * is 1 for success, 2 for cancel and 4 for failure. The four MessageListener fields switch on that
 * same arg1, toast where needed and record the result through logShareResult. The Weibo handler
 * exists only after initLayout, so Weibo results before that are skipped.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.user.account.ui.view.UserHomeNewView;
import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.launch.ActivityLauncher;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.log.ShareTracker;
import com.quavatro.cyvozo.mechanism.log.StartupTracker;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.thirdpart.qq.QqShareHelper;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaShareCallbacks;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.ShareResultDispatcher;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaSsoHandler;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WbBaseResponse;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.business.user.UserInfoCompletion;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class OtherUserHomeActivity extends OnePageSwipebackActivity implements SinaShareCallbacks.ShareResponseListener {

    /**
     * The Weibo client that the home's share panel shares through; its authorization answers in
     * onActivityResult.
     */
    public SinaSsoHandler weiboShareHandler;

    /**
     * Turns a QQ Zone outcome in arg1 into a toast and a tracked result: 1 logs status "0", 2 and
     * 4 log status "-1" with a cancel or failure reason, and any other value does nothing.
     */
    private MessageListener qqZoneHandler = new MessageListener() {
        final String platformName = "qqzone";

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (arg1) {
                case 1:
                    ToastUtil.show(getString(R.string.share_success));
                    logShareResult("qq_zone", "0", "");
                    break;
                case 2:
                    ToastUtil.show(getString(R.string.share_cancel));
                    logShareResult("qq_zone", "-1", "分享取消");
                    break;
                case 4:
                    ToastUtil.show(getString(R.string.share_failure));
                    logShareResult("qq_zone", "-1", "分享失败-原因未知");
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Same mapping as the QQ Zone listener, tracked under the "qq" platform.
     */
    private MessageListener qqHandler = new MessageListener() {
        final String platformName = "qq";

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (arg1) {
                case 1:
                    ToastUtil.show(getString(R.string.share_success));
                    logShareResult("qq", "0", "");
                    break;
                case 2:
                    ToastUtil.show(getString(R.string.share_cancel));
                    logShareResult("qq", "-1", "分享取消");
                    break;
                case 4:
                    ToastUtil.show(getString(R.string.share_failure));
                    logShareResult("qq", "-1", "分享失败-原因未知");
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Tracks Weibo outcomes without any toast, because onResponse shows its own success and
     * failure toasts; arg1 follows the same 1/2/4 scheme.
     */
    private MessageListener weiboHandler = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (arg1) {
                case 1:
                    //不提示 外部已统一提示
                    logShareResult("weibo", "0", "");
                    break;
                case 2:
                    //不提示 外部已统一提示
                    logShareResult("weibo", "-1", "分享取消");
                    break;
                case 4:
                    //不提示 外部已统一提示
                    logShareResult("weibo", "-1", "分享失败-原因未知");
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Reads WxShareHelper.shareTo each time a result arrives: 1 is tracked as "weixin_zone", while
     * 0 and any other value are tracked as "weixin". Unlike the other listeners it also handles
     * arg1 3, an authorization failure. Example: shareTo 1 with arg1 2 shows the cancel toast and
     * logs ("weixin_zone", "-1", reason).
     */
    private MessageListener weixinHandler = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {

            String platform;
            WxShareHelper helper = WxShareHelper.getInstance(getApplicationContext());
            switch (helper.shareTo) {
                case 0:
                    platform = "wechat_friends";
                    break;
                case 1:
                    platform = "wechat_timeline";
                    break;
                default:
                    platform = "wechat_friends";
            }
            boolean shareWithWX = platform.equals("wechat_friends");

            switch (arg1) {
                case 1:
                    ToastUtil.show(getString(R.string.share_success));
                    logShareResult(shareWithWX ? "weixin" : "weixin_zone", "0", "");
                    break;
                case 2:
                    ToastUtil.show(getString(R.string.share_cancel));
                    logShareResult(shareWithWX ? "weixin" : "weixin_zone", "-1", "分享取消");
                    break;
                case 3:
                    ToastUtil.show(getString(R.string.share_auth_failure));
                    logShareResult(shareWithWX ? "weixin" : "weixin_zone", "-1", "分享授权失败");
                    break;
                case 4:
                    ToastUtil.show(getString(R.string.share_failure));
                    logShareResult(shareWithWX ? "weixin" : "weixin_zone", "-1", "分享失败-原因未知");
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 对 需要跳转到登录的情境统一管理
     *
     * @param context context
     * @param user    用户信息model
     * @param flag    从私信进入 true ,其它false
     * @param sf      来源统计
     */
    public static void startWithUserModel(Context context, UserModel user, boolean flag, String sf) {
        // Visitors are sent to account login with the same source tag and never reach this screen.
        if (UserManager.getInstance().isVisitor()) {
            ServiceCenter.resolve(LoginService.class).loginWithAccount(context, sf);
        } else {
            Intent intent = new Intent(context, OtherUserHomeActivity.class);
            // The cast selects the Parcelable overload of putExtra, which initLayout reads back
            // with getParcelableExtra.
            intent.putExtra("user_info", (Parcelable) user);
            intent.putExtra("from_private_chat", flag);
            intent.putExtra("source_from", sf);
            ActivityLauncher.startActivity(context, intent);
        }
    }


    /**
     * 对 需要跳转到登录的情境统一管理
     *
     * @param context context
     * @param id      用户id
     * @param flag    从私信进入 true ,其它false
     * @param sf      来源统计
     */
    public static void startWithUserId(Context context, int id, boolean flag, String sf) {
        if (UserManager.getInstance().isVisitor()) {
            ServiceCenter.resolve(LoginService.class).loginWithAccount(context, sf);
        } else {
            Intent intent = new Intent(context, OtherUserHomeActivity.class);
            // Only the id is sent; initLayout builds an empty UserModel and sets this id on it.
            intent.putExtra("user_id", id);
            intent.putExtra("from_private_chat", flag);
            intent.putExtra("source_from", sf);
            ActivityLauncher.startActivity(context, intent);
        }
    }


    @Override
    protected void initLayout() {
        // Created before the view is shown, so that onActivityResult can forward Weibo
        // authorization results to it.
        weiboShareHandler = SinaSsoHandler.create(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                "http://www.app.example/ticker/invoke.html", "email,follow_app_official_microblog"));

        Intent intent = this.getIntent();
        // 0 is the default when there is no user_id extra, and any nonzero id overrides the id of
        // the passed model. Example: startWithUserId(ctx, 42, false, sf) yields a new UserModel
        // with id 42.
        int id = intent.getIntExtra("user_id", 0);
        UserModel user = (UserModel) getIntent().getParcelableExtra("user_info");

        // Without a user_info extra an empty model is used, so the view always receives a non-null
        // data object.
        if (user == null) {
            user = new UserModel();
        }
        if (id != 0) {
            user.id = id;
        }
        boolean fromSingleChat = intent.getBooleanExtra("from_private_chat", false);
        String sourceFrom = intent.getStringExtra("source_from");
        // Startup tracking runs only while the startup flag is still false, and is skipped when
        // the user_id extra is -1.
        if (id != -1) {
            if (!AppConfig.startupFlag.get()) {
                StartupTracker.trackStartup(2);
            }
        }

        // Packs the user, the private-chat flag as shift and the source tag for UserHomeNewView.
        ViewParam vp = new ViewParam();
        vp.extras = new Bundle();
        vp.data = user;
        vp.shift = fromSingleChat;
        vp.soucreFrom = sourceFrom;
        this.showView(UserHomeNewView.class, vp);
    }


    @Override
    protected void showView(Class<?> cls, ViewParam param) {
        if (cls != null) {
            // currentView is replaced even when the factory returns null. Only a non-null view is
            // attached, marked ready and then told it is showing, in that order.
            CyvoZoBaseView v = ViewFactory.createView(this, cls, param);
            currentView = v;
            if (v != null) {
                setContentView(v);
                v.markReady();
                v.onShow();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // DMGT.openHomeOrLauncher runs only when the activity is finishing, not when it is
        // destroyed to be recreated.
        if (isFinishing()) {
            DMGT.openHomeOrLauncher(this);
        }
        // UserInfoCompletion is released on every destroy, including ones caused by recreation.
        UserInfoCompletion.getInstance().release();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Weibo result is forwarded whatever the result code, but only once initLayout has
        // created the handler.
        if (requestCode == 32973 && weiboShareHandler != null) {
            weiboShareHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // QQ and QQ Zone results reach tencentListener only on RESULT_OK; other result codes are
        // dropped here.
        if (requestCode == Constants.REQUEST_QQ_SHARE && resultCode == android.app.Activity.RESULT_OK) {
            Tencent.handleResultData(data, this.tencentListener);
        }
        if (requestCode == Constants.REQUEST_QZONE_SHARE && resultCode == android.app.Activity.RESULT_OK) {
            Tencent.handleResultData(data, this.tencentListener);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    public void onResponse(WbBaseResponse baseResp) {
        // Posts message 50001 with arg1 1 for success, 2 for cancel and 4 for failure. Only
        // success and failure show a toast here, cancel posts without one, and unknown codes are
        // ignored.
        switch (baseResp.errCode) {
            case 0:
                ToastUtil.show(AppContexts.getString4(R.string.share_send_weibo_success));
                MessageDispatcher.getInstance().postMessage(50001, 1, 0, "分享成功");
                break;
            case 1:
                MessageDispatcher.getInstance().postMessage(50001, 2, 0, "分享取消");
                break;
            case 2:
                ToastUtil.show(AppContexts.getString4(R.string.share_failure));
                MessageDispatcher.getInstance().postMessage(50001, 4, 0, null);
                break;
            default:
                break;
        }
    }


    /**
     * Static, so any share path can record a result; it tags the result with the current user's
     * uid and leaves the first and last fields empty.
     */
    public static void logShareResult(String platform, String statu, String errmsg) {
        ShareTracker.trackShareResult("", UserManager.getInstance()
                .getUid(), platform, statu, errmsg, "");
    }


    /**
     * Each of the three Weibo share callbacks hands this activity to ShareResultDispatcher with
     * the matching outcome.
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


    /**
     * QqShareHelper.shareType, read when each callback runs, picks the message: 0 posts 50002, 1
     * posts 50003. Any other state drops the result.
     */
    public IUiListener tencentListener = new IUiListener() {
        // Time of the last handled onComplete; -1 means none has been handled yet.
        private long lastClickTime = -1;


        // Cancel and error callbacks have no debounce, unlike onComplete.
        @Override
        public void onCancel() {
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    MessageDispatcher.getInstance().postMessage(50002, 2, 0, "用户取消分享");
                    break;
                case 1:
                    MessageDispatcher.getInstance().postMessage(50003, 2, 0, "用户取消分享");
                    break;
                default:
                    break;
            }
        }


        @Override
        public void onComplete(Object response) {
            long curTime = System.currentTimeMillis();
            // 300ms 内的重复回调只处理一次
            if (-1 == lastClickTime || curTime - lastClickTime >= 300) {
                // The window is measured from when the last call was handled. Example: completions
                // at 1000, 1200 and 1300 ms handle the first, drop the second (200 ms later) and
                // handle the third (300 ms later).
                lastClickTime = System.currentTimeMillis();
                switch (QqShareHelper.getInstance().shareType) {
                    case 0:
                        MessageDispatcher.getInstance().postMessage(50002, 1, 0, "分享成功");
                        break;
                    case 1:
                        MessageDispatcher.getInstance().postMessage(50003, 1, 0, "分享成功");
                        break;

                    default:
                        break;
                }
            }

        }


        @Override
        public void onError(UiError e) {
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    // The SDK's error message becomes the message payload.
                    MessageDispatcher.getInstance().postMessage(50002, 4, 0, e.errorMessage);
                    break;
                case 1:
                    MessageDispatcher.getInstance().postMessage(50003, 4, 0, e.errorMessage);
                    break;

                default:
                    break;
            }
        }
    };
}
