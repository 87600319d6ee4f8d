/*
 * Declares a share callback that adds onResponse(ShareResponse) to the SDK's WbShareCallback.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

import com.sina.weibo.sdk.share.WbShareCallback;

public interface WeiboShareCallbacks {

    interface ShareResponseCallback extends WbShareCallback {
        void onResponse(ShareResponse resp);
    }
}
