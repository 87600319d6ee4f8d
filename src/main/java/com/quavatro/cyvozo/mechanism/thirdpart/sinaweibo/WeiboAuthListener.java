/*
 * Adapts the SDK's WbAuthListener to three abstract callbacks. Success passes the token's bundle
 * to onComplete, and cancel goes to onCancel. A connect failure becomes a WeiboException.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.exception.WeiboException;

public abstract class WeiboAuthListener implements WbAuthListener {
    @Override
    public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
        onComplete(oauth2AccessToken.getBundle());
    }

    @Override
    public void cancel() {
        onCancel();
    }

    @Override
    public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
        // The exception text joins code and message, so code 5 with message "timeout" gives "5:
        // timeout".
        onWeiboException(new WeiboException(wbConnectErrorMessage.getErrorCode() + ": " + wbConnectErrorMessage.getErrorMessage()));
    }

    public abstract void onCancel();

    public abstract void onComplete(Bundle bundle);

    public abstract void onWeiboException(WeiboException exception);
}
