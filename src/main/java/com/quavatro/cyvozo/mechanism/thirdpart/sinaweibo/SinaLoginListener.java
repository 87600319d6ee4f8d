/*
 * Adapts the Weibo SDK auth callbacks to three abstract hooks. A granted token is passed on as its
 * Bundle and a cancel is passed straight through. A connect error is folded into a WeiboException
 * whose message is the error code, a colon and the error text.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.exception.WeiboException;

public abstract class SinaLoginListener implements WbAuthListener {

    @Override
    public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
        handleSuccess(oauth2AccessToken.getBundle());
    }

    @Override
    public void cancel() {
        handleCancel();
    }

    @Override
    public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
        WeiboException e = new WeiboException(wbConnectErrorMessage.getErrorCode() + ": " + wbConnectErrorMessage.getErrorMessage());
        handleFailure(e);
    }

    public abstract void handleSuccess(Bundle values);

    public abstract void handleCancel();

    public abstract void handleFailure(WeiboException e);
}
