/*
 * Wraps the callback-based FileUploader in an RxJava 1 Observable. Subscribing starts one upload
 * of the local file. On success the answer text is parsed into an UploadResponse, which is emitted
 * before completion; on failure an error is emitted. extractUrl then reads the file's address from
 * that response's raw answer, and pictures take the same path through their local path.
 */
package com.quavatro.cyvozo.business.imchat.upload;

import android.text.TextUtils;

import com.quavatro.cyvozo.business.upload.image.model.UploadImageModel;
import com.quavatro.cyvozo.mechanism.http.FileUploader;
import com.quavatro.cyvozo.mechanism.http.ImageUploader;
import com.quavatro.cyvozo.network.http.response.UploadResponse;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * 私信文件上传: a picture or a voice file goes to the IMAGE_UPLOAD server (FileUploader); the answer
 * names the file's url.
 */
public class ChatUploader {
    private static volatile ChatUploader instance;

    /**
     * Double-checked locking: the volatile field lets other threads see the built instance, and
     * the lock keeps two threads from each building one.
     */
    public static ChatUploader getInstance() {
        if (instance == null) {
            synchronized (ChatUploader.class) {
                if (instance == null) {
                    instance = new ChatUploader();
                }
            }
        }
        return instance;
    }

    public Observable<UploadResponse> uploadChatImage(UploadImageModel model) {
        return uploadFile(model.localPath);
    }

    /**
     * Emits the server's answer once, or an error when the upload failed.
     */
    public Observable<UploadResponse> uploadFile(final String localPath) {
        // Nothing is uploaded until someone subscribes, and each subscription starts its own
        // upload of the same path.
        return Observable.create(new Observable.OnSubscribe<UploadResponse>() {
            @Override
            public void call(final Subscriber<? super UploadResponse> subscriber) {
                FileUploader.uploadFile(localPath, new ImageUploader.UploadCallback() {
                    @Override
                    public void onSuccess2(int statusCode, String content) {
                        UploadResponse response = new UploadResponse();
                        // The answer text is parsed into the response before it is emitted, so
                        // subscribers get it ready to read.
                        response.handleResult(content);
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(int error_code, String err, Throwable e) {
                        // The thrown cause is used when there is one; otherwise the error text is
                        // wrapped, so the subscriber always gets a non-null Throwable.
                        subscriber.onError(e != null ? e : new RuntimeException(err));
                    }
                }, null);
            }
        });
    }

    /**
     * The uploaded file's address: "url" of the answer's JSON, empty when there is none.
     */
    public String extractUrl(UploadResponse response) {
        String raw = response != null ? response.getRawResult() : null;
        if (TextUtils.isEmpty(raw)) {
            return "";
        }
        try {
            // optString gives an empty string when "url" is missing, and text that isn't JSON
            // throws, which the catch below also turns into an empty string.
            return new JSONObject(raw).optString("url");
        } catch (Exception e) {
            return "";
        }
    }
}
