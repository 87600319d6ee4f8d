/*
 * Hosts TopicDetailView for one topic and handles the share, authorization and permission results
 * that come back to this activity. initPage shows the view only when the intent's "param" extra
 * holds a Param with a non-empty topicId; otherwise it finishes with a toast. onNewIntent re-reads
 * the Param and pushes it into the current view. Weibo handlers are set up in onCreate, and QQ and
 * Qzone results reach shareListener through onActivityResult. shareListener and onResponse report
 * outcomes through MessageDispatcher with status 1 for success, 2 for cancel and 4 for error, and
 * granting all permissions opens video recording with this topic.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.ui.TopicDetailView;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.ui.ViewParamReceiver;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.thirdpart.qq.QqShareHelper;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.ShareResponse;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.ShareResultDispatcher;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaSsoHandler;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboShareCallbacks.ShareResponseCallback;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboShareHandlerFactory;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboShareHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.Serializable;
import java.util.List;

public class TopicDetailActivity extends OnePageSwipebackActivity implements InkePermission.PermissionCallbacks, ShareResponseCallback {

    private static final String TAG = TopicDetailActivity.class.getSimpleName();

    /**
     * Set by findViewParam on each read of the intent and read later by onPermissionsGranted to
     * build the topic for recording.
     */
    private Param param;

    /**
     * 微博API
     */
    protected WeiboShareHelper weiboApi;

    public SinaSsoHandler weiboAuth;

    /**
     * Receives QQ and Qzone results forwarded by onActivityResult. QqShareHelper's shareType picks
     * message 50002 for type 0 and 50003 for type 1; any other type produces nothing.
     */
    public IUiListener shareListener = new IUiListener() {

        // Time of the last accepted onComplete; -1 means none has been accepted yet.
        private long lastClickTime = -1;

        @Override
        public void onCancel() {
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    MessageDispatcher.getInstance().dispatch(50002, 2, 0, "用户取消分享");
                    ToastUtils.show(TopicDetailActivity.this.getString(R.string.share_cancel));
                    break;
                case 1:
                    MessageDispatcher.getInstance().dispatch(50003, 2, 0, "用户取消分享");
                    ToastUtils.show(TopicDetailActivity.this.getString(R.string.share_cancel));
                    break;
            }
        }

        @Override
        public void onComplete(Object response) {
            long currentTime = System.currentTimeMillis();
            // Completions less than 300 ms after the last accepted one are dropped. For example,
            // one accepted at 1000 ms causes one at 1200 ms to be dropped, while one at 1400 ms is
            // accepted because the gap is still measured from 1000.
            if (-1 == lastClickTime || currentTime - lastClickTime >= 300) {
                lastClickTime = System.currentTimeMillis();
                switch (QqShareHelper.getInstance().shareType) {
                    case 0:
                        MessageDispatcher.getInstance().dispatch(50002, 1, 0, "分享成功");
                        ToastUtils.show(TopicDetailActivity.this.getString(R.string.share_success));
                        break;
                    case 1:
                        MessageDispatcher.getInstance().dispatch(50003, 1, 0, "分享成功");
                        ToastUtils.show(TopicDetailActivity.this.getString(R.string.share_success));
                        break;
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            // Errors are dispatched with the SDK's message but, unlike cancel and success, show no
            // toast.
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    MessageDispatcher.getInstance().dispatch(50002, 4, 0, uiError.errorMessage);
                    break;
                case 1:
                    MessageDispatcher.getInstance().dispatch(50003, 4, 0, uiError.errorMessage);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmerseLayout();

        AuthInfo mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.app.example/ticker/invoke.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write,follow_app_official_microblog");

        // weiboAuth is kept so onActivityResult can pass it the authorization result.
        weiboAuth = SinaSsoHandler.create(this, mAuthInfo);
        // 创建微博API接口类对象
        weiboApi = WeiboShareHandlerFactory.create(this, "YOUR_WEIBO_APP_KEY");

        // The share helper is registered before any result intent is handed to it, whether here or
        // in onNewIntent.
        weiboApi.registerApp();

        if (savedInstanceState != null) {
            // Only a recreated activity handles its launching intent here; new intents to a
            // running instance go through onNewIntent.
            weiboApi.handleResultIntent(getIntent(), this);
        }
    }

    @Override
    protected void initPage() {
        ViewParam viewParam = findViewParam();
        if (viewParam == null) {
            finish();
            ToastUtils.show("话题参数无效");
        } else {
            showView(TopicDetailView.class, viewParam);
        }
    }

    @Nullable
    private ViewParam findViewParam() {
        ViewParam viewParam = null;
        Intent intent = getIntent();
        if (intent != null) {
            param = (Param) intent.getSerializableExtra("param");

            // A Param whose topicId is null or empty counts as invalid, which gives null and makes
            // initPage finish the activity.
            if (param != null && !StringUtils.isEmpty((CharSequence) param.topicId)) {
                viewParam = new ViewParam();
                viewParam.data = param;
            }

        }
        return viewParam;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // findViewParam reads getIntent, so the new intent must be stored first or the old Param
        // would be read again.
        this.setIntent(intent);
        ViewParam viewParam = findViewParam();

        // The view gets the new param only when it is valid and the view implements
        // ViewParamReceiver; onLoad runs in either case.
        if (currentView != null) {
            if (viewParam != null && currentView instanceof ViewParamReceiver) {
                ViewParamReceiver topicDetailView = (ViewParamReceiver) currentView;
                topicDetailView.onViewParamChanged(viewParam);
            }
            currentView.onLoad();
        }
        // Handed to the Weibo helper after the view has been updated.
        this.weiboApi.handleResultIntent(intent, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Acts only when the granted list is as long as the full PermissionHelper.permissions set
        // and all of them are held; a partial grant starts nothing.
        if (!CollectionUtils.isEmpty(perms) && perms.size() == PermissionHelper.permissions.length) {
            if (InkePermission.hasPermissions(PermissionHelper.permissions)) {
                if (param == null) {
                    return;
                }
                // 存入主题
                TopicEntity topicEntity = new TopicEntity();
                topicEntity.setTopicId(param.topicId);
                topicEntity.setTopicName(param.topicName);
                // Type "0" marks a topic and "1" anything else, taken from Param.isTopic.
                topicEntity.setType(param.isTopic ? "0" : "1");

                ShortVideoNavigator.startVideoRecordWithTopic(this, "SHORT_VIDEO_RECORD_FROM_TOPIC_DETAIL", topicEntity);
            }
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (!CollectionUtils.isEmpty(perms) && perms.size() == PermissionHelper.permissions.length) {
            // The rationale dialog appears only when the denied list covers the whole permission
            // set.
            PermissionHelper.showRationaleDialog(this, PermissionHelper.getRationale(this), "取消", false);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passing this as the callbacks routes the outcome to onPermissionsGranted or
        // onPermissionsDenied above.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentView != null) {
            // The hosted view is told to release after the activity's own teardown.
            currentView.onRelease();
        }
    }

    public static class Param implements Serializable {
        public String topicId;
        public String topicName;
        public String from;
        public boolean isTopic;
    }

    /**
     * Builds the extras this activity expects under "param"; a null or empty topicId makes the
     * page close at once.
     */
    public static Bundle createArguments(String topicId, String topicName, String from, boolean isTopic) {
        Bundle bundle = new Bundle();
        Param param = new Param();
        param.topicId = topicId;
        param.topicName = topicName;
        param.from = from;
        param.isTopic = isTopic;
        bundle.putSerializable("param", param);
        return bundle;
    }

    /**
     * Activity返回监听
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 微博授权回调
        if (requestCode == 32973) {
            try {
                if (weiboAuth != null) {
                    // Any exception from the authorization callback is caught and printed, so it
                    // does not propagate out of onActivityResult.
                    weiboAuth.authorizeCallBack(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // QQ 分享回调
        if (requestCode == Constants.REQUEST_QQ_SHARE) {

            // Other result codes never reach shareListener from here.
            if (resultCode == Activity.RESULT_OK) {
                Tencent.handleResultData(data, this.shareListener);
            }
        }

        // Qzone results follow the same rule as QQ: only RESULT_OK reaches shareListener.
        if (requestCode == Constants.REQUEST_QZONE_SHARE) {
            if (resultCode == Activity.RESULT_OK) {
                Tencent.handleResultData(data, this.shareListener);
            }
        }
    }

    /**
     * 微博分享的回调
     *
     * @param baseResp
     */
    @Override
    public void onResponse(ShareResponse baseResp) {
        // errorCode 0 shows a success toast and sends status 1, and 1 reports a cancel without a
        // toast. 2 shows a failure toast and sends status 4 with no message; other codes do
        // nothing.
        switch (baseResp.errorCode) {
            case 0:
                ToastUtils.show(AppContextUtils.getString(R.string.share_send_weibo_success));
                MessageDispatcher.getInstance().dispatch(50001, 1, 0, "分享成功");
                break;
            case 1:
                MessageDispatcher.getInstance().dispatch(50001, 2, 0, "分享取消");
                break;
            case 2:
                ToastUtils.show(AppContextUtils.getString(R.string.share_failure));
                MessageDispatcher.getInstance().dispatch(50001, 4, 0, null);
                break;
        }
    }

    /**
     * 微博分享的回调，取消分享
     */
    @Override
    public void onWbShareCancel() {
        // The cancel, failure and success callbacks each hand the outcome, with this activity, to
        // ShareResultDispatcher.
        ShareResultDispatcher.dispatchCancel(this);
    }

    /**
     * 微博分享的回调，分享失败
     */
    @Override
    public void onWbShareFail() {
        ShareResultDispatcher.dispatchFailure(this);
    }

    /**
     * 微博分享的回调 分享成功
     */
    @Override
    public void onWbShareSuccess() {
        ShareResultDispatcher.dispatchSuccess(this);
    }


}
