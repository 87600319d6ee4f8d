/*
 * Runs one upload as the body of an RxJava 1 emitter. call receives the Emitter, and startUpload
 * builds a PUT or POST request from the ReqUploadParam and hands it, with a task listener, to
 * UploadManager.submit under the param's taskTag. That listener is the way back: it turns the
 * OkHttp Response into an UploadResponse and forwards start, progress, error and finish to the
 * optional UploadCallback on the main thread. On both the success and the error path it emits one
 * UploadResponse and then completes the stream. The manager, param and callback are fixed at
 * construction.
 */
package com.quavatro.cyvozo.network.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpHeaders;
import com.quavatro.cyvozo.network.http.request.BaseBodyRequest;
import com.quavatro.cyvozo.network.http.request.PostRequest;
import com.quavatro.cyvozo.network.http.request.PutRequest;
import com.quavatro.cyvozo.network.http.response.UploadResponse;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

import okhttp3.Response;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Cancellable;

public class UploadEmitterAction implements Action1 {
    private UploadManager uploadManager;
    private ReqUploadParam uploadParam;
    private UploadCallback uploadCallback;

    @Override
    public void call(Object o) {
        // The raw Action1 contract passes an Object; it must be an Emitter of UploadResponse, or
        // the cast throws ClassCastException.
        startUpload((Emitter<UploadResponse>) o);
    }

    public UploadEmitterAction(UploadManager uploadManager, ReqUploadParam mReqUploadParam, UploadCallback uploadListener) {
        this.uploadManager = uploadManager;
        this.uploadParam = mReqUploadParam;
        this.uploadCallback = uploadListener;
    }

    public void startUpload(final Emitter<UploadResponse> uploadInfoEmitter) {
        BaseBodyRequest request;
        // The comparison is case-sensitive: only the exact string "PUT" selects PutRequest, and
        // any other value, such as "put" or "PATCH", becomes a POST.
        if (uploadParam.method.equals("PUT")) {
            request = new PutRequest(uploadParam.requestUrl);
        } else {
            request = new PostRequest(uploadParam.requestUrl);
        }
        request.setHeaders(toHttpHeaders(uploadParam.headerMap));
        // Bytes take precedence: when both bytes and a file are set, only the bytes are attached,
        // and with neither set no body is attached here.
        if (uploadParam.bytes != null) {
            request.setBytes(uploadParam.bytes);
        } else if (uploadParam.file != null) {
            request.setFile(uploadParam.file);
        }
        // Every path that reaches UploadCallback goes through the main Looper, whatever thread
        // invokes this listener.
        UploadTaskListener<UploadResponse> listener = new UploadTaskListener<UploadResponse>() {

            @Override
            public void onSuccess(UploadResponse body) {
                dispatchResult(body);
            }

            @Override
            public UploadResponse parseResponse(Response response) throws Exception {
                return buildResponse(response);
            }

            @Override
            public void onProgress(final UploadInfo uploadInfo) {
                // The callback is optional; with none set, progress only updates nothing here and
                // is not emitted into the stream.
                if (UploadEmitterAction.this.uploadCallback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            UploadEmitterAction.this.uploadCallback.onProgress(uploadInfo);
                        }
                    });
                }
            }

            @Override
            public void onError(final UploadInfo uploadInfo, final String errorMsg, final Exception e1) {
                if (UploadEmitterAction.this.uploadCallback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            UploadEmitterAction.this.uploadCallback.onError(uploadInfo, errorMsg, e1);
                        }
                    });
                }

                // The error path still yields a value: a failed UploadResponse carrying the
                // message and the original param is emitted before the exception is reported to
                // Bugly and the stream completes, so subscribers see onNext and onCompleted rather
                // than onError.
                final UploadResponse rspUpLoad = new UploadResponse();
                rspUpLoad.setSuccess(false);
                rspUpLoad.setErrorMessage(errorMsg);
                rspUpLoad.setUploadParam(UploadEmitterAction.this.uploadParam);

                uploadInfoEmitter.onNext(rspUpLoad);
                CrashReport.postCatchedException(e1);
                uploadInfoEmitter.onCompleted();
            }

            // A 2xx response with an empty body counts as success with errorCode 0 and is not
            // parsed. A non-empty body goes to parseBody, which sets the flags. A non-2xx response
            // leaves the headers unset and records the HTTP reason phrase as the error message.
            // The body string can be read only once.
            public UploadResponse buildResponse(Response response) throws Exception {
                UploadResponse rspUpLoad = new UploadResponse();
                rspUpLoad.setUploadParam(UploadEmitterAction.this.uploadParam);
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    rspUpLoad.setHeaders(response.headers());
                    if (TextUtils.isEmpty(body)) {
                        rspUpLoad.setSuccess(true);
                        rspUpLoad.setErrorCode(0);
                    } else {
                        rspUpLoad.parseBody(body);
                    }
                } else {
                    rspUpLoad.setSuccess(false);
                    rspUpLoad.setErrorMessage(response.message());
                }
                return rspUpLoad;
            }

            // When a callback exists, onFinish is scheduled on the Android main thread through a
            // one-item Observable. The emitter then receives the same response and completes,
            // whether or not a callback was set.
            public void dispatchResult(final UploadResponse rspUpLoad) {
                if (UploadEmitterAction.this.uploadCallback != null) {
                    Observable.just(rspUpLoad).subscribeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<UploadResponse>() {
                        @Override
                        public void call(UploadResponse respUpload) {
                            notifyListener(respUpload);
                        }

                        public void notifyListener(final UploadResponse rspUpLoad) {
                            UploadEmitterAction.this.uploadCallback.onFinish(rspUpLoad);
                        }
                    }).subscribe(new DefaultSubscriber("UploadAfterRequestOnSubscribe UploadListener<RspUpLoad> listener  onFinish"));
                }
                uploadInfoEmitter.onNext(rspUpLoad);
                uploadInfoEmitter.onCompleted();
            }

            @Override
            public void onStart(final UploadInfo uploadInfo) {
                if (UploadEmitterAction.this.uploadCallback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            UploadEmitterAction.this.uploadCallback.onStart(uploadInfo);
                        }
                    });
                }
            }
        };

        uploadInfoEmitter.setCancellation(new Cancellable() {
            @Override
            public void cancel() throws Exception {

            }
        });
        // The listener above is the only place that completes the emitter, so the stream ends only
        // when the submitted task reports success or error.
        uploadManager.submit(uploadParam.taskTag, request, listener);
    }

    /**
     * Copies every entry of the map into a new HttpHeaders in the map's iteration order; a null
     * map yields empty headers.
     */
    private HttpHeaders toHttpHeaders(Map<String, String> headerMap) {
        HttpHeaders headers = new HttpHeaders();
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                headers.put(key, headerMap.get(key));
            }
        }
        return headers;
    }
}
