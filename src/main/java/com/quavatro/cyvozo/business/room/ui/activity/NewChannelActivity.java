/*
 * Hosts the channel live page. The static start method packs a tab key and an origin into a
 * serializable Param. initPage turns the launch intent into a ViewParam for NewChannelView, or
 * finishes with a toast when no tab key is found. onCreate sets up the Weibo SSO and share
 * handlers, which onActivityResult and onNewIntent later feed with returned results. QQ share
 * outcomes and Weibo onResponse outcomes go to MessageDispatcher with a per-channel code and a
 * status of 1 for success, 2 for cancel or 4 for failure.
 */
package com.quavatro.cyvozo.business.room.ui.activity;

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
import com.quavatro.cyvozo.business.room.ui.view.NewChannelView;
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

/**
 * Description
 * 频道直播
 */
@TypeMarker
public class NewChannelActivity extends OnePageSwipebackActivity implements WeiboShareCallbacks.ShareResponseCallback {

    private static final String TAG = NewChannelActivity.class.getSimpleName();

    /**
     * Filled by buildViewParam from the intent extras, or created there when only a pushTabKey is
     * given; it stays null until buildViewParam runs.
     */
    private Param param;

    protected WeiboShareHelper weiboShareApi;
    public SinaSsoHandler ssoHandler;

    /**
     * Receives QQ and Qzone results passed on from onActivityResult. QqShareHelper.shareType picks
     * the dispatch code: 50002 for type 0 and 50003 for type 1. Any other type is ignored by all
     * three callbacks.
     */
    public IUiListener qqShareListener = new IUiListener() {

        // Time in milliseconds of the last accepted completion, or -1 before the first one;
        // onComplete uses it to drop repeated calls.
        private long lastCompleteTime = -1;

        @Override
        public void onCancel() {
            // A cancel dispatches status 2 and shows the share_cancel toast for either share type.
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    MessageDispatcher.getInstance().dispatch(50002, 2, 0, "用户取消分享");//      取消分享
                    ToastUtils.show(NewChannelActivity.this.getString(R.string.share_cancel));
                    break;
                case 1:
                    MessageDispatcher.getInstance().dispatch(50003, 2, 0, "用户取消分享");//      取消分享
                    ToastUtils.show(NewChannelActivity.this.getString(R.string.share_cancel));
                    break;

            }
        }

        @Override
        public void onComplete(Object o) {
            long curTime = System.currentTimeMillis();

            // Accepts the first completion and any that come at least 300 ms after the last
            // accepted one. For example, with completions at t=1000 and t=1200 only the first is
            // handled (200 < 300), while one at t=1300 would be handled too.
            if (-1 == lastCompleteTime || curTime - lastCompleteTime >= 300) {
                lastCompleteTime = System.currentTimeMillis();

                switch (QqShareHelper.getInstance().shareType) {
                    case 0:
                        MessageDispatcher.getInstance().dispatch(50002, 1, 0, "分享成功");//      分享成功
                        ToastUtils.show(NewChannelActivity.this.getString(R.string.share_success));
                        break;
                    case 1:
                        MessageDispatcher.getInstance().dispatch(50003, 1, 0, "分享成功");//         分享成功
                        ToastUtils.show(NewChannelActivity.this.getString(R.string.share_success));
                        break;
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            // Errors dispatch status 4 with the SDK's error message but, unlike cancel and
            // success, show no toast.
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    MessageDispatcher.getInstance().dispatch(50002, 4, 0, uiError.errorMessage);//      分享失败
                    break;
                case 1:
                    MessageDispatcher.getInstance().dispatch(50003, 4, 0, uiError.errorMessage);// 分享失败
                    break;
            }
        }
    };

    /**
     * Serializable so it can travel in the intent Bundle under the key "param" and then be handed
     * to the view as ViewParam.data. start fills only channelTabKey and from, so the other fields
     * stay null on that path.
     */
    public static class Param implements Serializable {
        public String channelTabKey;
        public String recommendTabKey;//推荐tab key

        public String from;

        public LiveModel currentLiveInfo;//当前直播对应直播信息;

        public String streamUrl;//流地址
        public String resourceText;
        public String resourceIcon;
        public String resourceBg;
        public String resourceBgColor;
        public ArrayList<String> gradientColor;//渐变色
    }

    public static void start(Context context, String channelTabKey, String from) {
        Intent intent = new Intent(context, NewChannelActivity.class);
        Bundle bundle = new Bundle();
        Param param = new Param();
        param.channelTabKey = channelTabKey;
        param.from = from;
        bundle.putSerializable("param", param);
        intent.putExtras(bundle);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK for the platform to start an
        // activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityStarter.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setImmerseLayout();

        // The auth settings must exist before SinaSsoHandler.create; the scope string lists the
        // permissions requested during authorization.
        AuthInfo mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                "http://redirect.example/ticker/invoke.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write,follow_app_official_microblog");
        ssoHandler = SinaSsoHandler.create(this, mAuthInfo);

        weiboShareApi = WeiboShareHandlerFactory.create(this, "YOUR_WEIBO_APP_KEY");
        // Registration comes before handleResultIntent so that a result delivered with a recreated
        // activity can be parsed.
        weiboShareApi.registerApp();

        // The launch intent is checked for a pending Weibo share result only on recreation; later
        // results arrive through onNewIntent.
        if (savedInstanceState != null) {
            weiboShareApi.handleResultIntent(getIntent(), this);
        }

        setSwipeBackEnable(false);
    }

    @Override
    protected void initPage() {
        // If buildViewParam returns null, the activity closes and shows an invalid-parameter toast
        // instead of NewChannelView.
        ViewParam viewParam = buildViewParam();
        if (viewParam != null) {
            this.showView(NewChannelView.class, viewParam);
        } else {
            finish();
            ToastUtils.show("参数无效");
        }
    }

    @Nullable
    private ViewParam buildViewParam() {
        // A pushTabKey extra overrides param.channelTabKey. Param with key "a" and no pushTabKey
        // keeps "a". No param with pushTabKey "b" gives a new Param keyed "b". With neither, or
        // with an empty key and no pushTabKey, the method returns null, as it does for a null
        // intent.
        ViewParam viewParam = null;
        Intent intent = getIntent();
        if (intent != null) {
            param = (Param) intent.getSerializableExtra("param");
            String pushTabKey = intent.getStringExtra("pushTabKey");

            if (param == null || StringUtils.isEmpty(param.channelTabKey)) {
                if (TextUtils.isEmpty(pushTabKey)) {
                    return viewParam;
                } else if (param == null) {
                    param = new Param();
                }
            }

            if (!TextUtils.isEmpty(pushTabKey)) {
                param.channelTabKey = pushTabKey;
            }

            viewParam = new ViewParam();
            viewParam.data = param;
        }
        return viewParam;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo share results come back as a new intent; handleResultIntent parses it and reports
        // to this activity as the ShareResponseCallback.
        weiboShareApi.handleResultIntent(intent, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards permission results so InkePermission can settle requests made from this
        // activity.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the page view that showView put on screen, if one was shown.
        if (currentView != null) {
            currentView.onRelease();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for this request code go to the SSO handler. Exceptions from the handler are
        // caught and printed so a bad result does not escape from onActivityResult.
        if (requestCode == 32973) {
            // SSO 授权回调
            // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
            try {
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // QQ and Qzone results reach qqShareListener only when resultCode is
        // Activity.RESULT_OK. Other result codes are dropped here.
        if (requestCode == Constants.REQUEST_QQ_SHARE) {
            if (resultCode == Activity.RESULT_OK) {
                // Tencent.handleResultData parses the returned data and calls back into
                // qqShareListener.
                Tencent.handleResultData(data, qqShareListener);
            }
        }
        if (requestCode == Constants.REQUEST_QZONE_SHARE) {
            if (resultCode == Activity.RESULT_OK) {
                Tencent.handleResultData(data, qqShareListener);
            }
        }
    }

    @Override
    public void onResponse(ShareResponse baseResp) {

        // Weibo codes under dispatch code 50001: 0 is success with a toast, 1 is cancel with no
        // toast, 2 is failure with a toast and a null message. Any other code does nothing.
        switch (baseResp.errorCode) {
            case 0://成功
                ToastUtils.show(ResourceUtils.getString(R.string.share_send_weibo_success));
                MessageDispatcher.getInstance().dispatch(50001, 1, 0, "分享成功");//      分享成功
                break;
            case 1://取消
                MessageDispatcher.getInstance().dispatch(50001, 2, 0, "分享取消");//      取消分享
                break;
            case 2://失败
                ToastUtils.show(ResourceUtils.getString(R.string.share_failure));
                MessageDispatcher.getInstance().dispatch(50001, 4, 0, null);//           分享失败
                break;
        }
    }

    /**
     * These three SDK callbacks report through ShareResultDispatcher rather than
     * MessageDispatcher.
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
