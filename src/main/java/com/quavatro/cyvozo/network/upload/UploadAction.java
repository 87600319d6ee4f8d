/*
 * Runs one upload for an Rx emitter. call receives the emitter, and doUpload builds a PUT or POST
 * request from the ReqUploadParam with its headers and a bytes or file body. It then registers the
 * request with UploadManager under taskTag, together with a ChatSwitchListener. That listener
 * turns the HTTP Response into an UploadResponse and relays start, progress and error to the
 * UploadListener on the main thread. It pushes each finished or failed UploadResponse into the
 * emitter.
 */
package com.quavatro.cyvozo.network.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpHeaders;
import com.quavatro.cyvozo.network.http.request.PostRequest;
import com.quavatro.cyvozo.network.http.request.PutRequest;
import com.quavatro.cyvozo.network.http.request.BaseBodyRequest;
import com.quavatro.cyvozo.network.http.response.UploadResponse;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import java.util.Map;

import okhttp3.Response;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Cancellable;

public class UploadAction implements Action1 {
    private UploadManager uploadManager;
    private ReqUploadParam uploadParam;
    private UploadListener listener;

    @Override
    public void call(Object o) {
        // The raw Action1 receives Object, so the cast assumes callers pass an Emitter of
        // UploadResponse.
        doUpload((Emitter<UploadResponse>) o);
    }

    public UploadAction(UploadManager uploadManager, ReqUploadParam mReqUploadParam, UploadListener uploadListener) {
        this.uploadManager = uploadManager;
        this.uploadParam = mReqUploadParam;
        this.listener = uploadListener;
    }

    public void doUpload(final Emitter<UploadResponse> uploadInfoEmitter) {
        BaseBodyRequest baseBodyRequest;

        // Only an exact "PUT" selects PutRequest; any other method, such as "put" or "POST", sends
        // a POST.
        if (uploadParam.method.equals("PUT")) {
            baseBodyRequest = new PutRequest(uploadParam.requestUrl);
        } else {
            baseBodyRequest = new PostRequest(uploadParam.requestUrl);
        }
        baseBodyRequest.setHeaders(toHttpHeaders(uploadParam.headerMap));
        // bytes wins over file when both are set; with neither, no body is set on the request.
        if (uploadParam.bytes != null) {
            baseBodyRequest.setBytes(uploadParam.bytes);
        } else if (uploadParam.file != null) {
            baseBodyRequest.setFile(uploadParam.file);
        }
        ChatSwitchListener<UploadResponse> listener = new ChatSwitchListener() {
            @Override
            public void onFinish(Object o) {
                notifyResult((UploadResponse) o);
            }

            @Override
            public Object convertResponse(Response response) throws Exception {
                return parseResponse(response);
            }

            @Override
            public void onProgress(final UploadInfo uploadInfo) {
                // Posted through a Handler on the main Looper, so UploadListener methods run on
                // the main thread in posting order, and only when a listener was given.
                if (UploadAction.this.listener != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UploadAction.this.listener.onProgress(uploadInfo);
                        }
                    });
                }
            }

            @Override
            public void onError(final UploadInfo uploadInfo, final String errorMsg, final Exception e) {
                if (UploadAction.this.listener != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UploadAction.this.listener.onError(uploadInfo, errorMsg, e);
                        }
                    });
                }
                // A failure still produces a value for the emitter: an UploadResponse with success
                // false, the error message and the param.
                UploadResponse rspUpLoad = new UploadResponse();
                rspUpLoad.setSuccess(false);
                rspUpLoad.setErrorMessage(errorMsg);
                rspUpLoad.setUploadParam(uploadParam);
                uploadInfoEmitter.onNext(rspUpLoad);
                Log.e("IKNetwork", Log.getStackTraceString(e));
            }

            // Reads the body once. A 2xx with an empty body is success with errorCode 0, and a
            // non-empty body goes through handleResult's dm_error check. Any other status is a
            // failure carrying the HTTP status message.
            public UploadResponse parseResponse(Response response) throws Exception {
                UploadResponse rspUpLoad = new UploadResponse();
                rspUpLoad.setUploadParam(uploadParam);
                if (response.isSuccessful()) {
                    final String body = response.body().string();
                    rspUpLoad.setHeaders(response.headers());
                    if (TextUtils.isEmpty(body)) {
                        rspUpLoad.setSuccess(true);
                        rspUpLoad.setErrorCode(0);
                    } else {
                        rspUpLoad.handleResult(body);
                    }
                } else {
                    rspUpLoad.setSuccess(false);
                    rspUpLoad.setErrorMessage(response.message());
                }
                return rspUpLoad;
            }


            public void notifyResult(final UploadResponse rspUpLoad) {
                if (UploadAction.this.listener != null) {
                    // The listener's onFinish is reached through a chain whose action casts the
                    // value back and which ends in a DefaultSubscriber labelled for this path.
                    Observable.a(rspUpLoad)
                            .b(AndroidSchedulers.mainThread())
                            .b(new Action1() {
                                @Override
                                public void call(Object o) {
                                    notifyListener((UploadResponse) o);
                                }

                                public void notifyListener(UploadResponse rspUpLoad) {
                                    UploadAction.this.listener.onFinish(rspUpLoad);
                                }
                            })
                            .b(new DefaultSubscriber("UploadAfterRequestOnSubscribe" + " " + "UploadListener<RspUpLoad> listener" + " " + "onFinish"));
                }
                // The emitter gets the response whether or not a listener is set.
                uploadInfoEmitter.onNext(rspUpLoad);
            }

            @Override
            public void onStart(final UploadInfo uploadInfo) {
                if (UploadAction.this.listener != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UploadAction.this.listener.onStart(uploadInfo);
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

        // Hands request and listener to uploadManager under the param's taskTag; results reach the
        // emitter only through that listener's callbacks.
        uploadManager.addTask(uploadParam.taskTag, baseBodyRequest, listener);
    }

    /**
     * A null map gives empty headers; each entry is copied by key.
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
