package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

/**
 * Maps Weibo share outcomes to errCode (success 0, cancel 1, failure 2) and calls onResponse on
 * the same thread. The ShareResponseCallback forms answer with a ShareResponse of the same codes.
 */
public abstract class ShareResultDispatcher {

    public static void dispatchSuccess(SinaShareCallbacks.ShareResponseListener callback) {
        WbBaseResponse resp = new WbBaseResponse(0);
        callback.onResponse(resp);
    }

    public static void dispatchCancel(SinaShareCallbacks.ShareResponseListener callback) {
        WbBaseResponse resp = new WbBaseResponse(1);
        callback.onResponse(resp);
    }

    public static void dispatchFailure(SinaShareCallbacks.ShareResponseListener callback) {
        WbBaseResponse resp = new WbBaseResponse(2);
        callback.onResponse(resp);
    }

    public static void dispatchSuccess(WeiboShareCallbacks.ShareResponseCallback callback) {
        callback.onResponse(new ShareResponse(0));
    }

    public static void dispatchCancel(WeiboShareCallbacks.ShareResponseCallback callback) {
        callback.onResponse(new ShareResponse(1));
    }

    public static void dispatchFailure(WeiboShareCallbacks.ShareResponseCallback callback) {
        callback.onResponse(new ShareResponse(2));
    }
}
