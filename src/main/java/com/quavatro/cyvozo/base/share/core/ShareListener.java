package com.quavatro.cyvozo.base.share.core;

/**
 * Receives the course of one share: start, progress, and one of success, cancel or error. The
 * status codes are 200 for success, 201 for cancel and 202 (or a negative code) for an error.
 * The same type serves as the share core's image loader through downloadImage.
 */
public interface ShareListener {

    int STATUS_SUCCESS = 200;
    int STATUS_CANCEL = 201;
    int STATUS_ERROR = 202;

    default void onStart(ShareTarget target) {
    }

    default void onProgress(ShareTarget target, String progressDesc) {
    }

    default void onSuccess(ShareTarget target, int code) {
    }

    default void onCancel(ShareTarget target) {
    }

    default void onError(ShareTarget target, int code, Throwable error) {
    }

    /**
     * Fetches imageUrl into targetFileDirPath and reports the local path. A listener that loads no
     * images reports a failure.
     */
    default void downloadImage(String imageUrl, String targetFileDirPath, ImageCallback callback) {
        if (callback != null) {
            callback.onFailure(imageUrl);
        }
    }

    interface ImageCallback {
        void onStart();

        void onSuccess(String localPath);

        void onFailure(String imageUrl);
    }

    /**
     * A listener that folds success, cancel and error into onComplete with their status code, and
     * progress into onMessage.
     */
    abstract class ShareCallback implements ShareListener {

        @Override
        public void onStart(ShareTarget target) {
        }

        @Override
        public void onProgress(ShareTarget target, String progressDesc) {
            onMessage(target, progressDesc);
        }

        public void onMessage(ShareTarget target, String message) {
        }

        @Override
        public void onSuccess(ShareTarget target, int code) {
            onComplete(target, code, null);
        }

        @Override
        public void onCancel(ShareTarget target) {
            onComplete(target, STATUS_CANCEL, null);
        }

        @Override
        public void onError(ShareTarget target, int code, Throwable error) {
            onComplete(target, code, error);
        }

        protected void onComplete(ShareTarget target, int code, Throwable error) {
        }

        /**
         * Reports an ended share with its status through onError.
         */
        public void notifyError(ShareTarget target, int status, Throwable error) {
            onError(target, status, error);
        }
    }
}
