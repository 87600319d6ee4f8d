/*
 * Callback contract for the result of a share attempt, with EMPTY as a do-nothing implementation
 * for callers that need no result.
 */
package com.quavatro.cyvozo.webkit.share.platform;

public interface ShareListener {
    ShareListener EMPTY = new ShareListener() {
        @Override
        public void onComplete(Object result) {}

        @Override
        public void onError(int errorCode) {}

        @Override
        public void onCancel() {}
    };

    void onComplete(Object result);

    void onError(int errorCode);

    void onCancel();
}
