/*
 * Wraps an OkHttp call as an RxJava Observable of NetworkResult, built from OkHttpCallEmitter with
 * buffered backpressure, and adds optional delayed retries. Callers build it with create, then
 * setRetry and setRetryStrategy, and call observe last. Retries happen only when the retry flag is
 * set and a strategy is present; the strategy supplies the number of retries and the delay before
 * each one.
 */
package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import rx.Emitter;
import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class CallObservable {
    private Call            call;
    private OkHttpClient client;
    /**
     * Defaults to false, so setting a strategy alone does not enable retries.
     */
    private boolean         retry = false;
    private RetryStrategy   retryStrategy;

    public CallObservable(OkHttpClient client, Call call) {
        this.client = client;
        this.call = call;
    }

    public static CallObservable create(OkHttpClient client, Call call) {
        return new CallObservable(client, call);
    }

    public CallObservable setRetry(boolean isRetry) {
        this.retry = isRetry;
        return this;
    }

    public CallObservable setRetryStrategy(RetryStrategy retryStrategy) {
        this.retryStrategy = retryStrategy;
        return this;
    }

    public Observable<NetworkResult> observe() {
        // retryWhen resubscribes to the emitter-backed source each time the returned stream emits
        // a value. An error from that stream ends the whole observable with that error.
        return Observable.create(new OkHttpCallEmitter(client, call), Emitter.BackpressureMode.BUFFER).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override
            public Observable<?> call(Observable<? extends Throwable> attempts) {
                return retryOnError(attempts);
            }

            public Observable<?> retryOnError(Observable<? extends Throwable> attempts) {
                // Each error is paired with the next number from 1 to getRetryCount() + 1. The
                // number past getRetryCount() passes the error on, so the stream ends with onError.
                // A count of 0 ends it at the first error.
                return retry && null != retryStrategy ? Observable.merge(attempts.zipWith(Observable.range(1, retryStrategy.getRetryCount() + 1), new Func2<Throwable, Integer, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(Throwable throwable, Integer retryCount) {
                        return retryCount > retryStrategy.getRetryCount() ? Observable.<Integer>error(throwable) : Observable.just(retryCount);
                    }
                })).flatMap(new Func1<Integer, Observable<Long>>() {
                    @Override
                    public Observable<Long> call(Integer retryCount) {
                        return delayFor(retryCount);
                    }

                    public Observable<Long> delayFor(Integer retryCount) {
                        // The delay is in milliseconds, and the attempt number starts at 1. For
                        // example, with a retry count of 3, the first three errors wait
                        // getRetryDelay(1), (2) and (3), and the fourth error is passed on.
                        long time = retryStrategy.getRetryDelay(retryCount);
                        // The timer emits once after the delay, and that emission triggers the
                        // resubscription.
                        return Observable.timer(time, TimeUnit.MILLISECONDS);
                    }
                }) : attempts.flatMap(new Func1<Throwable, Observable<?>>() {
                    @Override
                    public Observable<?> call(Throwable throwable) {
                        // Without retries the first error ends the stream.
                        return Observable.error(throwable);
                    }
                });
            }
        });
    }
}
