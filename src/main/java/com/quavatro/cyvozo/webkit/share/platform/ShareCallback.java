package com.quavatro.cyvozo.webkit.share.platform;

/**
 * The result of one share; a platform reports success through onComplete.
 */
public interface ShareCallback {

    ShareCallback DEFAULT = new ShareCallback() {
        @Override
        public void onSuccess(Object data) {
        }

        @Override
        public void onError(int status) {
        }

        @Override
        public void onCancel() {
        }
    };

    void onSuccess(Object data);

    void onError(int status);

    void onCancel();

    default void onComplete(Object result) {
        onSuccess(result);
    }
}
