/*
 * Feeds an OkHttp call into an Rx Emitter: call receives the emitter, and enqueueCall starts a
 * fresh copy of the stored call on the client. Every outcome except a socket timeout becomes one
 * NetworkResult, passed through ResultInterceptors, emitted and followed by onCompleted. A timeout
 * is sent as onError. Cancelling the subscription cancels the call in flight.
 */
package com.quavatro.cyvozo.network.http;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import rx.Emitter;
import rx.functions.Action1;

public class OkHttpCallEmitter implements Action1 {

    private Call call;

    private OkHttpClient client;

    @Override
    public void call(Object o) {
        enqueueCall((Emitter<NetworkResult>) o);
    }

    public OkHttpCallEmitter(OkHttpClient client, Call call) {
        this.call = call;
        this.client = client;
    }


    public void enqueueCall(final Emitter<NetworkResult> stringAsyncEmitter) {

        Callback responseCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e instanceof SocketTimeoutException) {
                    stringAsyncEmitter.onError(e);
                } else {
                    NetworkResult resultEntity = new NetworkResult("", null);
                    resultEntity.markFailed(e.getMessage());
                    stringAsyncEmitter.onNext(ResultInterceptors.intercept(resultEntity));
                    stringAsyncEmitter.onCompleted();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body. It is read before the success check, so the body
                // is consumed for failed responses too.
                String result = response.body().string();

                Headers headers = response.headers();
                String data = response.isSuccessful() ? result : "";

                NetworkResult resultEntity = new NetworkResult(data, headers);
                if (!response.isSuccessful()) {
                    resultEntity.markFailed(response.message());
                }
                stringAsyncEmitter.onNext(ResultInterceptors.intercept(resultEntity));
                stringAsyncEmitter.onCompleted();
            }
        };

        //根据调用者自己执行 中断 操作
        stringAsyncEmitter.setCancellation(new rx.functions.Cancellable() {
            @Override
            public void cancel() throws Exception {
                // Here call is the field, which is reassigned below before enqueue, so cancel
                // reaches the call actually in flight.
                call.cancel();
            }
        });

        // An OkHttp Call can run only once, so a new call is built from the same request each
        // time; this lets the emitter be subscribed more than once.
        call = client.newCall(call.request());

        call.enqueue(responseCallback);
    }
}
