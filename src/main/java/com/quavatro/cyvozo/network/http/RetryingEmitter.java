/*
 * Adapts an OkHttp call to an RxJava emitter that emits one NetworkResult and completes,
 * delivering a failure as a value rather than as an error. On a socket timeout with retry enabled,
 * the request is re-sent on a new call. The running call is kept in a volatile field so that
 * subscriber cancellation reaches the current attempt.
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
import rx.functions.Cancellable;

public class RetryingEmitter implements
        Action1<Emitter<NetworkResult>> {

    private volatile Call call;
    private OkHttpClient client;
    private final int maxRetries = 10;
    private boolean retryOnTimeout = true;
    /**
     * Counts across all attempts; with maxRetries at 10, a request is sent at most 11 times.
     */
    private int retryCount = 0;

    public RetryingEmitter(OkHttpClient client, Call call, boolean isRetry) {
        this.call = call;
        this.client = client;
        this.retryOnTimeout = isRetry;
    }

    @Override
    public void call(Emitter<NetworkResult> networkResultEmitter) {

        enqueue2(networkResultEmitter);
    }

    public void enqueue2(final Emitter<NetworkResult> emitter) {

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // Only timeouts are retried; any other IOException ends with a failed result.
                if (e instanceof SocketTimeoutException
                        && retryOnTimeout
                        && retryCount < maxRetries) {
                    retryCount++;
                    Call retryCall = client.newCall(call.request());
                    RetryingEmitter.this.call = retryCall;
                    // A cancelled attempt's retry is cancelled before enqueue, so it fails at once
                    // and ends the stream.
                    if (call.isCanceled()) {
                        retryCall.cancel();
                    }
                    // Reusing this callback sends the retry's outcome to the same emitter.
                    retryCall.enqueue(this);

                } else {

                    NetworkResult networkResultEntity = new NetworkResult("", null);
                    networkResultEntity.markFailed(e.getMessage());
                    emitter.onNext(networkResultEntity);
                    emitter.onCompleted();
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The HTTP status is not checked, so any response becomes a successful result
                // carrying its body text and headers.
                String json = response.body().string();
                Headers heads = response.headers();
                NetworkResult networkResultEntity = new NetworkResult(json, heads);

                emitter.onNext(networkResultEntity);
                emitter.onCompleted();

            }
        };

        emitter.setCancellation(new Cancellable() {
            @Override
            public void cancel() throws Exception {
                // Reads the field, not a captured call, so a retry started later is the one
                // cancelled.
                RetryingEmitter.this.call.cancel();
            }
        });

        call.enqueue(callback);
    }


}
