package com.quavatro.cyvozo.mechanism.http;

/**
 * The shared file uploader (ImageUploader) and its listeners under the names some callers use:
 * an UploadHandler hears the answer as onSuccess or onResponse, an UploadProgressListener the
 * progress.
 */
public final class HttpUploader {

    private HttpUploader() {
    }

    public static ImageUploader getInstance() {
        return ImageUploader.getInstance();
    }

    public interface UploadHandler extends ImageUploader.UploadCallback {
        @Override
        default void onSuccess2(int statusCode, String content) {
            onSuccess(statusCode, content);
        }

        default void onSuccess(int statusCode, String content) {
            onResponse(statusCode, content);
        }

        default void onResponse(int statusCode, String content) {
        }
    }

    public interface UploadProgressListener extends ImageUploader.ProgressListener {
    }
}
