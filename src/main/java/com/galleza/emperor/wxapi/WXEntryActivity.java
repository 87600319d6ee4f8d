/*
 * Receives WeChat SDK callbacks for login authorization, shares and messages, and turns them into
 * app events. onCreate builds the SDK handle and passes the launching intent to handleIntent,
 * which calls back onReq or onResp, then finishes the activity. Login results go out as a
 * LoginEvent on EventBus. Share results go to MessageDispatcher with a toast, and a success also
 * posts a ShareItemHolder event and a message through shareHandler.
 */
package com.galleza.emperor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.galleza.emperor.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.wxminiprogram.WxMiniProgramHandler;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.event.LoginEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.widget.share.ShareItemHolder;
import com.quavatro.cyvozo.widget.share.core.ShareManager;
import com.quavatro.cyvozo.widget.share.core.ShareManager.ShareResult;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, so every instance shares one handle; each onCreate replaces it, and onNewIntent uses
     * whichever was created last.
     */
    private static IWXAPI api;

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that first
     * initializes this class; only what == 1 is acted on and other messages are dropped.
     */
    private static Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://分享成功
                    MessageDispatcher.getInstance().postMessage(50000, 1, 0, "分享成功");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handle is created from the application context and registered before any intent is
        // handled.
        this.api = WXAPIFactory.createWXAPI(AppContexts.getAppContext(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.api.handleIntent(this.getIntent(), this);
        // The activity closes straight after dispatch, so it never stays on screen; the finish
        // calls in the callbacks repeat this.
        this.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it, then dispatches it with the
        // handle from onCreate.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq req) {
        // Default sits before the pay case, but Java matches labels regardless of order, so pay
        // requests still reach finish; get-message requests do nothing.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                WxMiniProgramHandler.handleShowMessage(this, (ShowMessageFromWX.Req) req);
                break;
            default:
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                this.finish();
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                IKLog.debug("onresp::COMMAND_SENDAUTH::resp.errCode" + resp.errCode);
                // Listed failure codes post a LoginEvent with null extras, and success posts one
                // carrying the response bundle; any other code posts no login event.
                switch (resp.errCode) {

                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                    case BaseResp.ErrCode.ERR_COMM:
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    case BaseResp.ErrCode.ERR_SENT_FAILED:
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        //授权失败，发送不带结果的事件
                        EventBus.getDefault().post(new LoginEvent("get_weixin_code", null));
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        Bundle extras = new Bundle();
                        resp.toBundle(extras);

                        //授权成功，携带结果发送事件
                        EventBus.getDefault().post(new LoginEvent("get_weixin_code", extras));
                        break;
                }
                break;

            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                this.finish();
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                this.finish();
                break;

            default:
                break;

        }
        // Runs after the type switch for every response type other than 1, so pay and message
        // responses also pass through these codes. For example errCode -2 shows a toast and posts
        // (50000, 2, 0); -5, -3 and -1 pass the code itself as the second argument, while -4 and
        // unknown codes map to 3 and 4.
        if (resp.getType() != 1) {
            switch (resp.errCode) {
                case -5:
                    MessageDispatcher.getInstance().postMessage(50000, -5, 0, "");
                    break;
                case -4:
                    ToastUtil.show(AppContexts.getString(R.string.qp));
                    MessageDispatcher.getInstance().postMessage(50000, 3, 0, "微信认证失败");
                    break;
                case -3:
                    MessageDispatcher.getInstance().postMessage(50000, -3, 0, "");
                    break;
                case -2:
                    ToastUtil.show(AppContexts.getString(R.string.qj));
                    MessageDispatcher.getInstance().postMessage(50000, 2, 0, "用户取消分享");
                    break;
                case -1:
                    MessageDispatcher.getInstance().postMessage(50000, -1, 0, "");
                    break;
                case 0:
                    ToastUtil.show(AppContexts.getString(R.string.rr));
                    // Carries the share type recorded by ShareManager, the error code as text
                    // ("0") and the SDK's error string.
                    final ShareResult resultItem = new ShareResult(ShareManager.getInstance().getCurrentShareType(), String.valueOf(resp.errCode), resp.errStr);
                    EventBus.getDefault().post(new ShareItemHolder(resultItem));

                    // The success message reaches MessageDispatcher only when shareHandler's
                    // looper processes it, after this method returns if both run on the same
                    // thread.
                    shareHandler.sendEmptyMessage(1);
                    break;
                default:
                    ToastUtil.show(AppContexts.getString(R.string.qr));
                    MessageDispatcher.getInstance().postMessage(50000, 4, 0, "未知错误");
                    break;
            }
        }
    }

}
