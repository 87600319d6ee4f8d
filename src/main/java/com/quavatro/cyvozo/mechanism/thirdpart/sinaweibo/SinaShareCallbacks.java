/*
 * Extends the SDK share callback with onResponse, which receives an outcome as a WbBaseResponse.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

import com.sina.weibo.sdk.share.WbShareCallback;

public interface SinaShareCallbacks {

    interface ShareResponseListener extends WbShareCallback {
        void onResponse(WbBaseResponse baseResp);
    }
}
