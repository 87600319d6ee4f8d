/*
 * Receives share results from the QQ SDK and the Weibo SDK and turns them into MessageDispatcher
 * messages and toasts. onCreate builds the Weibo SSO handler and share handler. onActivityResult
 * sends request code 32973 to the SSO handler and QQ or Qzone results to qqListener. onNewIntent
 * hands Weibo intents to weiboApi, which answers through onResponse or the onWbShare callbacks.
 * Weibo results post message 50001, and QQ results post 50002 or 50003 by QqShareHelper's
 * shareType, with a second argument of 1 for success, 2 for cancel and 4 for error.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.thirdpart.qq.QqShareHelper;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaShareCallbacks;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaShareHandler;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaShareHandlerFactory;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaSsoHandler;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.ShareResultDispatcher;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WbBaseResponse;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Base activity handling QQ and Weibo share results.
 */
@Deprecated
public abstract class CyvoZoBaseShareActivity extends CyvoZoBaseActivity implements SinaShareCallbacks.ShareResponseListener {
    /**
     * Created in onCreate; onActivityResult checks it for null before passing the SSO result on.
     */
    public SinaSsoHandler ssoHandler;
    
    /**
     * Created and registered in onCreate, then used by onNewIntent with no null check, so
     * onNewIntent needs onCreate to have run first.
     */
    protected SinaShareHandler weiboApi;
    
    /**
     * qq listener.
     */
    private final IUiListener qqListener = new IUiListener() {
        
        // Time of the last accepted onComplete, or -1 before the first. The listener lives as long
        // as the activity, so this value carries over from one share to the next.
        private long lastCompleteTime = -1L;
        
        @Override
        public void onCancel() {
            // shareType picks the message number: 0 posts to 50002, 1 to 50003. Any other value
            // posts nothing and shows no toast, here and in the two callbacks below.
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    MessageDispatcher.getInstance().postMessage(50002, 2, 0, "用户取消分享");
                    ToastUtil.show(getString(R.string.share_cancel));
                    break;
                
                case 1:
                    MessageDispatcher.getInstance().postMessage(50003, 2, 0, "用户取消分享");
                    ToastUtil.show(getString(R.string.share_cancel));
                    break;
            
            }
        }
        
        @Override
        public void onComplete(Object response) {
            // Example: a first call at t=1000 is accepted; a second at t=1200 is 200 ms later and
            // is dropped; one at t=1300 is accepted again.
            long curTime = System.currentTimeMillis();
            // ignore repeated callbacks within 300 ms
            if (-1 == lastCompleteTime || curTime - lastCompleteTime >= 300) {
                // Reads the clock again instead of reusing curTime, so the stored time can be
                // slightly later than the one just compared.
                lastCompleteTime = System.currentTimeMillis();
                switch (QqShareHelper.getInstance().shareType) {
                    case 0:
                        MessageDispatcher.getInstance().postMessage(50002, 1, 0, "分享成功");
                        ToastUtil.show(getString(R.string.share_success));
                        break;
                    
                    case 1:
                        MessageDispatcher.getInstance().postMessage(50003, 1, 0, "分享成功");
                        ToastUtil.show(getString(R.string.share_success));
                        break;
                }
            }
        }
        
        // Unlike the other two callbacks, an error shows no toast and passes the SDK's
        // errorMessage as the message text.
        @Override
        public void onError(UiError e) {
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    MessageDispatcher.getInstance().postMessage(50002, 4, 0, e.errorMessage);
                    break;
                
                case 1:
                    MessageDispatcher.getInstance().postMessage(50003, 4, 0, e.errorMessage);
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app key, redirect address and scope list go into AuthInfo, which
        // SinaSsoHandler.create uses for login.
        AuthInfo mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.share-callback.example/ticker/invoke.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write,follow_app_official_microblog");
        this.ssoHandler = SinaSsoHandler.create(this, mAuthInfo);
        weiboApi = SinaShareHandlerFactory.createHandler(this, "YOUR_WEIBO_APP_KEY");
        // The share handler is registered before any intent is handed to it below or in
        // onNewIntent.
        weiboApi.registerApp();
        // The launch intent goes to weiboApi only when the activity is recreated from saved state,
        // with this activity as the response listener.
        if (savedInstanceState != null) {
            this.weiboApi.handleIntent(getIntent(), this);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Exceptions from the SSO callback are printed and swallowed, so the QQ checks below still
        // run.
        if (requestCode == 32973) {
            try {
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // QQ and Qzone results both reach the same qqListener, and only with RESULT_OK; any other
        // result code reaches no callback here.
        if (requestCode == Constants.REQUEST_QQ_SHARE && resultCode == Activity.RESULT_OK) {
            Tencent.handleResultData(data, qqListener);
        }
        if (requestCode == Constants.REQUEST_QZONE_SHARE && resultCode == Activity.RESULT_OK) {
            Tencent.handleResultData(data, qqListener);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        weiboApi.handleIntent(intent, this);
    }
    
    @Override
    public void onResponse(WbBaseResponse baseResp) {
        // errCode 0 posts success with a toast, 1 posts cancel without a toast, and 2 posts
        // failure with a toast and null text. Any other code does nothing.
        switch (baseResp.errCode) {
            case 0: {
                ToastUtil.show(AppContexts.getString4(R.string.share_send_weibo_success));
                MessageDispatcher.getInstance().postMessage(50001, 1, 0, "分享成功");
            }
                break;
            case 1: {
                MessageDispatcher.getInstance().postMessage(50001, 2, 0, "分享取消");
            }
                break;
            case 2: {
                ToastUtil.show(AppContexts.getString4(R.string.share_failure));
                MessageDispatcher.getInstance().postMessage(50001, 4, 0, null);
            }
                break;
        }
    }
    
    /**
     * The three onWbShare callbacks only forward this activity to ShareResultDispatcher;
     * onResponse is the path that posts 50001 here.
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
