/*
 * Hosts a single-page channel screen and is also where the Weibo and QQ share flows started from
 * it report back. onCreate sets up the Weibo authorization handler and share helper. initPage then
 * turns the launching intent into a ViewParam and shows AudioNewChannelView, or finishes with a
 * toast when no channel tab key can be found. Share results come in through onActivityResult,
 * onNewIntent and the share callbacks. Each one is forwarded to MessageDispatcher as an event code
 * plus a status (1 success, 2 cancel, 4 failure), usually with a toast. start() launches the
 * screen with only a tab key.
 */
package com.quavatro.cyvozo.business.audio.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.audio.channel.view.AudioNewChannelView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.common.widget.base.TypeMarker;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;
import com.quavatro.cyvozo.mechanism.thirdpart.qq.QqShareHelper;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.ShareResponse;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.ShareResultDispatcher;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaSsoHandler;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboShareCallbacks;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboShareHandlerFactory;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboShareHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.Serializable;
import java.util.ArrayList;

@TypeMarker
public class AudioNewChannelActivity extends OnePageSwipebackActivity implements WeiboShareCallbacks.ShareResponseCallback {

    private static final String TAG = AudioNewChannelActivity.class.getSimpleName();

    /**
     * Launch parameters set in buildViewParam; they may be created there from the pushTabKey extra
     * alone, and only channelTabKey is checked.
     */
    private Param param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setImmerseLayout();

        // App key, redirect URL and requested scopes for Weibo authorization;
        // SinaSsoHandler.create needs this, so it is built first.
        AuthInfo mAuthInfo = new AuthInfo(this,
                "YOUR_WEIBO_APP_KEY",
                "http://www.share.example/ticker/invoke.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write,follow_app_official_microblog");

        weiboApi = SinaSsoHandler.create(this, mAuthInfo);
        // The share helper comes from WeiboShareHandlerFactory and is registered before any result
        // intent is handed to it.
        tencentApi = WeiboShareHandlerFactory.create(this, "YOUR_WEIBO_APP_KEY");
        tencentApi.registerApp();
        // Only when the activity is recreated is the launching intent checked for a share result;
        // results for a running instance arrive through onNewIntent.
        if (savedInstanceState != null) {
            tencentApi.handleResultIntent(getIntent(), this);
        }
        // Swipe-back is turned off for this page.
        this.setSwipeBackEnable(false);


    }

    /**
     * Receives authorization results from onActivityResult for request code 32973; null-checked
     * there.
     */
    public SinaSsoHandler weiboApi;
    protected WeiboShareHelper tencentApi;

    @Override
    protected void initPage() {

        // A null ViewParam means neither the serialized Param nor the pushTabKey extra gave a
        // channel tab key, so the page closes with an invalid-parameter toast.
        ViewParam viewParam = buildViewParam();
        if (viewParam == null) {
            finish();
            ToastUtils.show("参数无效");
        } else {
            showView(AudioNewChannelView.class, viewParam);
        }
    }

    @Nullable
    private ViewParam buildViewParam() {
        ViewParam viewParam = null;
        Intent intent = getIntent();
        if (intent != null) {
            param = (Param) intent.getSerializableExtra("param");
            String tabKey = intent.getStringExtra("pushTabKey");
            // Without a tab key in param, the pushTabKey extra is the only source, and an empty
            // one ends with null.
            if (param == null || StringUtils.isEmpty(param.channelTabKey)) {
                if (TextUtils.isEmpty(tabKey)) {
                    return viewParam;
                }
                if (param == null) {
                    param = new Param();
                }
            }
            // A non-empty pushTabKey overrides any key already in param.
            if (!TextUtils.isEmpty(tabKey)) {
                param.channelTabKey = tabKey;
            }
            viewParam = new ViewParam();
            viewParam.data = param;
        }
        return viewParam;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Share results delivered to the running activity go to the share helper, with this
        // activity as the response callback.
        tencentApi.handleResultIntent(intent, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runtime permission results are handed to InkePermission with this activity.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // currentView is null-checked because initPage can finish without showing a view.
        if (currentView != null) {
            currentView.onRelease();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Authorization results for 32973 go to weiboApi. Any exception is printed rather than
        // propagated out of onActivityResult.
        if (requestCode == 32973) {
            try {
                if (weiboApi != null) {
                    weiboApi.authorizeCallBack(requestCode, resultCode, data);
                }
            }catch (Exception e){
                ThrowableExtension.printStackTrace(e);
            }
        }
        // QQ and Qzone share results are parsed only on RESULT_OK. Both go to tencentListener,
        // which uses QqShareHelper.shareType to tell them apart.
        if (requestCode == Constants.REQUEST_QQ_SHARE && resultCode == Activity.RESULT_OK) {
            Tencent.handleResultData(data, tencentListener);
        }
        if (requestCode == Constants.REQUEST_QZONE_SHARE && resultCode == Activity.RESULT_OK) {
            Tencent.handleResultData(data, tencentListener);
        }
    }

    @Override
    public void onResponse(ShareResponse baseResp) {
        switch (baseResp.errorCode) {
            case 0:
                ToastUtils.show(ResourceUtils.getString(R.string.share_send_weibo_success));
                MessageDispatcher.getInstance().dispatch(50001, 1, 0, "分享成功");
                break;
            case 1:
                MessageDispatcher.getInstance().dispatch(50001, 2, 0, "分享取消");
                break;
            case 2:
                ToastUtils.show(ResourceUtils.getString(R.string.share_failure));
                MessageDispatcher.getInstance().dispatch(50001, 4, 0, null);
                break;
        }
    }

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
     * shareType 0 reports on event 50002 and shareType 1 on 50003. Any other value dispatches
     * nothing and shows no toast.
     */
    public IUiListener tencentListener = new IUiListener() {
        // Time of the last handled completion, or -1 before the first one.
        private long lastCompleteTime = -1;

        @Override
        public void onCancel() {
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    MessageDispatcher.getInstance().dispatch(50002, 2, 0, "用户取消分享");
                    ToastUtils.show(getString(R.string.share_cancel));
                    break;
                case 1:
                    MessageDispatcher.getInstance().dispatch(50003, 2, 0, "用户取消分享");
                    ToastUtils.show(getString(R.string.share_cancel));
                    break;
            }
        }

        @Override
        public void onComplete(Object response) {
            // ignore a second result arriving within 300 ms
            long curTime = System.currentTimeMillis();
            // Example: a completion at 1000 ms is handled and recorded. One at 1200 ms is dropped
            // (200 < 300), and one at 1350 ms is handled (350 since 1000).
            if (-1 == lastCompleteTime || (curTime - this.lastCompleteTime >= 300)) {
                // Updated only when a result is handled, so dropped calls do not push the 300 ms
                // window forward.
                lastCompleteTime = System.currentTimeMillis();
                switch (QqShareHelper.getInstance().shareType) {
                    case 0:
                        MessageDispatcher.getInstance().dispatch(50002, 1, 0, "分享成功");
                        ToastUtils.show(getString(R.string.share_success));
                        break;
                    case 1:
                        MessageDispatcher.getInstance().dispatch(50003, 1, 0, "分享成功");
                        ToastUtils.show(getString(R.string.share_success));
                        break;
                }
            }
        }

        @Override
        public void onError(UiError e) {
            // Errors forward the SDK's errorMessage with status 4 and show no toast.
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    MessageDispatcher.getInstance().dispatch(50002, 4, 0, e.errorMessage);
                    break;
                case 1:
                    MessageDispatcher.getInstance().dispatch(50003, 4, 0, e.errorMessage);
                    break;
            }
        }
    };

    /**
     * Sends only the pushTabKey extra; buildViewParam then creates the Param from it.
     */
    public static void start(Context context, String tabKey) {
        Intent starter = new Intent(context, AudioNewChannelActivity.class);
        starter.putExtra("pushTabKey", tabKey);
        ActivityStarter.startActivity(context, starter);
    }

    /**
     * Serializable so it can travel as the "param" intent extra; the whole object is passed
     * unchanged to the view as ViewParam.data.
     */
    public static class Param implements Serializable {
        public String channelTabKey;
        public ArrayList<String> gradientColor;
        public String resourceIcon;
        public String resourceText;
        public String resourceBg;
        public String resourceBgColor;
        public String from;
        public String recommendTabKey;
        public String streamUrl;
        public LiveModel currentLiveInfo;
    }
}
