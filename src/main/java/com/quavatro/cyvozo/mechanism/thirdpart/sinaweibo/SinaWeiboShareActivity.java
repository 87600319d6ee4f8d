/*
 * Screen that receives Weibo share results. On creation and on each new intent it passes the
 * intent to a SinaShareHandler. The SDK's success, cancel and fail callbacks go through
 * ShareResultDispatcher back into onResponse, which shows a toast where needed, posts message
 * 50001 and closes the screen.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

import android.content.Intent;
import android.os.Bundle;

import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;

/**
 * 新浪微博分享
 */
public class SinaWeiboShareActivity extends CyvoZoBaseActivity implements SinaShareCallbacks.ShareResponseListener {

    private SinaShareHandler shareHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registerApp runs before the first handleIntent; exceptions from handling the launch
        // intent are caught and printed, so creation still completes.
        shareHandler = SinaShareHandlerFactory.createHandler(this, "YOUR_WEIBO_APP_KEY");
        shareHandler.registerApp();
        try {
            shareHandler.handleIntent(getIntent(), this);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses the handler built in onCreate; unlike there, exceptions here are not caught.
        shareHandler.handleIntent(intent, this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResponse(WbBaseResponse baseResp) {
        // Codes follow ShareResultDispatcher: 0 shows a toast and posts arg 1, 1 posts arg 2 with
        // no toast, and 2 shows a toast and posts arg 4. Any other code posts nothing, but the
        // screen still finishes.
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
        }
        finish();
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
}
