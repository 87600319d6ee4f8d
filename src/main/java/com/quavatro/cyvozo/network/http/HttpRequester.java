/*
 * Turns an annotated parameter object into an HTTP GET, POST or PUT, runs it through RxJava with
 * an optional cache strategy, and hands the filled response object to a callback on the Android
 * main thread. request builds the request description. requestWithCache chooses how network and
 * cache results combine, and resultTransformer parses each raw result into the one caller-supplied
 * response object and stores fresh successes in HttpCache. The verb, cache mode and progress
 * listener live in instance fields that the asynchronous steps read later, so each request needs
 * its own instance.
 */
package com.quavatro.cyvozo.network.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.guava.Joiner;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.builder.UrlBuilderHelper;
import com.quavatro.cyvozo.network.builder.UrlBuilders;
import com.quavatro.cyvozo.network.cache.HttpCache;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.upload.ProgressRequestFactory;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 网络请求工具类
 */
public final class HttpRequester {

    private final String logTag = HttpRequester.class.getSimpleName();
    private final byte cacheModeNetworkOnly = 0;
    private final byte cacheModeParallel = 1;
    private final byte cacheModeCacheFirst = 2;
    private Context context;

    private HttpRequester(Context context) {
        this.context = context;
    }

    /**
     * 每次调用都会创建新的实例
     *
     * @return HttpRequester
     */
    public static synchronized HttpRequester getInstance(Context context) {
        // A fresh instance per call keeps the per-request fields below from being shared between
        // callers.
        HttpRequester mInstance = new HttpRequester(context);
        return mInstance;
    }

    //网络相关 --------------------------------------------------------
    private byte requestType;
    /**
     * Taken from cacheMode in request: 1 merges cache and network, 2 tries network then cache, 3
     * takes fresh cache before network, and any other value uses the network only. Every value
     * except 0 saves fresh successes to the cache.
     */
    private byte cacheType;

    /**
     * Records GET and passes no progress listener; the two overloads differ only in how the
     * response type is bound.
     */
    public <E> Observable<ObjectResponse<E>> requestGet(IParamEntity p, ObjectResponse<E> responser, com.quavatro.cyvozo.network.http.HttpCallback<ObjectResponse<E>> callback,
                                                        byte cacheMode) {
        this.requestType = 0;
        return request(p, responser, callback, null, cacheMode);
    }

    @Deprecated

    public <T extends BaseHttpResponse> Observable<T> requestGet(IParamEntity paramEntity, T responser, HttpCallback<T> callback, byte cacheMode) {
        this.requestType = 0;
        return request(paramEntity, responser, callback, null, cacheMode);
    }

    /**
     * Records POST, so networkObservable sends the parameters in a body shaped by reqType instead
     * of in the URL.
     */
    public <E> Observable<ObjectResponse<E>> requestPost(IParamEntity p, ObjectResponse<E> responser, com.quavatro.cyvozo.network.http.HttpCallback<ObjectResponse<E>> callback,
                                                         byte cacheMode) {
        this.requestType = 1;
        return request(p, responser, callback, null, cacheMode);
    }

    @Deprecated

    public <T extends BaseHttpResponse> Observable<T> requestPost(IParamEntity paramEntity, T responser, HttpCallback<T> callback, byte cacheMode) {
        this.requestType = 1;
        return request(paramEntity, responser, callback, null, cacheMode);
    }

    //文件相关 --------------------------------------------------------
    private ProgressRequestListener progressListener;

    /**
     * Runs on a computation thread from the start. If the parameters fail to parse, filter drops
     * them and the stream completes with no item, so the callback is never called. The same
     * responser object is filled and emitted for every result, so when both cache and network
     * emit, the callback receives that one instance twice.
     */
    public <T extends BaseHttpResponse> Observable<T> request(IParamEntity paramEntity, final T responser, final HttpCallback<T> callback, ProgressRequestListener progressListener, byte cacheMode) {
        this.cacheType = cacheMode;
        this.progressListener = progressListener;
        responser.setParamEntity(paramEntity);
        return Observable.just(paramEntity)
                .observeOn(Schedulers.computation())
                .map(new Func1<IParamEntity, RequestAnnotations>() {
                    @Override
                    public RequestAnnotations call(IParamEntity paramEntity) {
                        return UrlBuilders.build(paramEntity);
                    }
                })
                .filter(new Func1<RequestAnnotations, Boolean>() {
                    @Override
                    public Boolean call(RequestAnnotations urlBuilder) {
                        return urlBuilder.isParseSuccess();
                    }
                })
                .flatMap(new Func1<RequestAnnotations, Observable<T>>() {
                    @Override
                    public Observable<T> call(RequestAnnotations urlBuilder) {
                        return requestWithCache(urlBuilder, responser);
                    }
                })
                .onErrorReturn(new ErrorReturnFunc<T>() {
                    @Override
                    public T handleError(Throwable throwable) {

                        responser.errorMessage = throwable.getMessage();
                        responser.setErrorCode(-1);
                        responser.setErrorMessage(Joiner.on("::").useForNull("NULL").join(throwable.getClass().getName(), throwable.getMessage()));
                        responser.setSuccess(false);

                        if (HttpRequester.this.progressListener != null) {
                            HttpRequester.this.progressListener.onError(null, throwable);
                        }

                        return responser;
                    }
                })
                //回到UI主进程来处理结果
                .observeOn(AndroidSchedulers.mainThread()).
                //处理回包
                        doOnNext(new Action1<T>() {
                            @Override
                            public void call(T baseHttpResponse) {
                                handleResult(baseHttpResponse);
                            }

                            public void handleResult(T response) {
                                if (callback != null) {
                                    if (response.isSuccess()) {
                                        callback.onSuccess(response);
                                    } else {
                                        // Cached and fresh failures are reported alike, through
                                        // onFail with the errorMessage field, not the joined
                                        // message.
                                        if (!response.isCache()) {//当前不是缓存
                                            callback.onFail(response.getErrorCode(), response.errorMessage);
                                        } else {
                                            callback.onFail(response.getErrorCode(), response.errorMessage);
                                        }
                                    }
                                }
                            }
                        });

    }

    private <T extends BaseHttpResponse> Observable<T> requestWithCache(final RequestAnnotations builder, final T responser) {
        // Both sources run at once, and each result that arrives is parsed and passed on.
        if (1 == cacheType) {// 网络 缓存 并行
            return Observable.merge(
                    cacheObservable(builder),
                    networkObservable(builder)
            )
                    .compose(resultTransformer(responser, builder));
        } else if (2 == cacheType) {//网络 缓存  符合条件就返回  不然的话就等另外一个返回
            // concat subscribes to the cache only after the network finishes. A success or a
            // cached result ends the stream. If neither comes, first raises
            // NoSuchElementException, which request turns into an error response.
            return Observable.concat(
                    networkObservable(builder),
                    cacheObservable(builder)
            )
                    .compose(resultTransformer(responser, builder))
                    .first(new Func1<T, Boolean>() {
                        @Override

                        public Boolean call(T baseHttpResponse) {
                            return baseHttpResponse.isSuccess() || baseHttpResponse.isCache();
                        }
                    });
        } else if (3 == cacheType) {//缓存优先，缓存超时时使用自定义的配置时效超时
            // Selection happens before parsing, so only the chosen result is parsed and possibly
            // saved.
            return Observable.concat(cacheObservable(builder),
                    networkObservable(builder))
                    .takeFirst(new Func1<NetworkResult, Boolean>() {
                        @Override
                        public Boolean call(NetworkResult netWorkResultEntity) {
                            // A failed network result has an empty body and is rejected here, so
                            // if the cache is stale and the network fails, no item reaches the
                            // callback.
                            if (netWorkResultEntity == null || StringUtils.isEmpty(netWorkResultEntity.body)) {
                                return false;
                            }
                            // Example: cached at 1,000,000 ms, read at 1,240,000 with a 300,000 ms
                            // timeout gives 240,000 < 300,000, so the cache is used; read at
                            // 1,360,000 it is skipped. A network result is stamped now and passes
                            // whenever the timeout is positive.
                            long interval = System.currentTimeMillis() - netWorkResultEntity.timestamp;
                            long expire = builder.getCacheTimeout();
                            return interval < expire;
                        }
                    })
                    .compose(resultTransformer(responser, builder));
        }

        return networkObservable(builder)
                .compose(resultTransformer(responser, builder));
    }

    private <T extends BaseHttpResponse> Observable.Transformer<NetworkResult, T> resultTransformer(final T responser, final RequestAnnotations builder) {
        return new Observable.Transformer<NetworkResult, T>() {
            @Override
            public Observable<T> call(Observable<NetworkResult> netWorkResultEntityObservable) {
                return netWorkResultEntityObservable.map(new Func1<NetworkResult, T>() {
                    @Override
                    public T call(NetworkResult result) {
                        T rsp = responser;
                        // A failed raw result only clears success and copies the message; body,
                        // headers and the cache flag keep whatever the shared object already held.
                        if (!result.success) {
                            rsp.success = false;
                            rsp.errorMessage = result.errorMessage;
                        } else {
                            rsp.setHeaders(result.headers);
                            rsp.parseBody(result.body);
                            rsp.setCache(result.fromCache);
                            rsp.setHeaders(result.headers);
                        }
                        // Only a fresh success is stored, so a result read from the cache is never
                        // written back.
                        if (!result.fromCache && rsp.isSuccess()) {
                            if (cacheType != 0) {
                                saveCache(rsp, builder, result.body);
                            }
                        }
                        return rsp;
                    }
                });
            }
        };
    }

    /**
     * The result is moved to a computation thread so parsing stays off the thread HttpRequests
     * emits on.
     */
    private Observable<NetworkResult> networkObservable(RequestAnnotations builder) {
        Observable<NetworkResult> observable = null;
        if (requestType == 0) {

            // For GET the request parameters join the common parameters in the URL, and
            // urlEncryption then rewrites the full URL.
            final String fullUrl = UrlBuilderHelper.getInstance().buildUrl(
                    builder.getUrl(),
                    builder.getCommonParams(),
                    builder.getParams()
            );

            String finalUrl = builder.urlEncryption(fullUrl); // 加密 修改 URL

            observable = HttpRequests.get(
                    finalUrl,
                    builder.getHeaderMap(),
                    builder.isReTry(),
                    builder.getRetryStrategy(),
                    builder.getPriority()
            )
                    .observeOn(Schedulers.computation());

        } else {
            //组装body
            RequestBody body = null;

            // reqType picks the body: 0 JSON text, 1 JSON, 2 form, 3 file, 4 bytes, 5 JSON array,
            // 6 plain text, 7 an empty body with no content type; any other value leaves body
            // null.
            if (1 == builder.getReqType()) {
                body = RequestBodies.json(builder.getParams());
            } else if (0 == builder.getReqType()) {
                body = RequestBodies.jsonText(builder.getParams());
            } else if (2 == builder.getReqType()) {
                body = RequestBodies.form(builder.getParams());
            } else if (3 == builder.getReqType()) {
                body = RequestBodies.file(builder.getParams());
            } else if (4 == builder.getReqType()) {
                body = RequestBodies.bytes(builder.getParams());
            } else if (6 == builder.getReqType()) {
                body = RequestBodies.text(builder.getParams());
            } else if (5 == builder.getReqType()) {
                body = RequestBodies.jsonArray(builder.getParams());
            } else if (7 == builder.getReqType()) {
                body = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return null;
                    }

                    @Override
                    public void writeTo(BufferedSink bufferedSink) throws IOException {

                    }
                };
            }

            // Wrapping comes after encoding so the listener sees the final body.
            if (progressListener != null)
                body = ProgressRequestFactory.create(body, progressListener);
            //创建observable
            if (1 == requestType) {
                Logger.debug("call: body" + body.toString());
                // Only the common parameters go into the URL, because the request parameters
                // travel in the body.
                final String fullUrl = UrlBuilderHelper.getInstance().buildUrl(
                        builder.getUrl(),
                        builder.getCommonParams()
                );
                String finalUrl = builder.urlEncryption(fullUrl); // 加密 修改 URL
                observable = HttpRequests.post(
                        finalUrl,
                        body,
                        builder.getHeaderMap(),
                        builder.isReTry(),
                        builder.getRetryStrategy(),
                        builder.getPriority())
                        .observeOn(Schedulers.computation());
            } else if (2 == requestType) {
                android.util.Log.d(logTag, "call: body" + body.toString());
                final String fullUrl = UrlBuilderHelper.getInstance().buildUrl(
                        builder.getUrl(),
                        builder.getCommonParams()
                );
                String finalUrl = builder.urlEncryption(fullUrl); // 加密 修改 URL
                observable = HttpRequests.put(
                        finalUrl,
                        body,
                        builder.getHeaderMap(),
                        builder.isReTry(),
                        builder.getRetryStrategy(),
                        builder.getPriority())
                        .observeOn(Schedulers.computation());
            } else {
                // Thrown inside flatMap, so it becomes a failed response through onErrorReturn in
                // request.
                throw new IllegalArgumentException("不能识别的请求类型");
            }

        }
        return observable;
    }

    //Cache相关 --------------------------------------------------------

    private <T extends BaseHttpResponse> void saveCache(T responser, RequestAnnotations builder, String resultJsonStr) {
        // Empty bodies are never cached, and a write failure is only logged so it cannot fail the
        // request.
        if (!TextUtils.isEmpty(resultJsonStr)) {
            try {
                if (responser.isSuccess()) {
                    String urlKey = builder.getCacheKey();
                    HttpCache.put(urlKey, resultJsonStr);

                }
            } catch (Exception e) {
                Log.e(logTag, "saveCache: " + e.getMessage());
            }
        }
    }

    private Observable<NetworkResult> cacheObservable(final RequestAnnotations builder) {
        return Observable.fromCallable(new Callable<NetworkResult>() {
            @Override
            public NetworkResult call() throws Exception {
                String urlKey = builder.getCacheKey();
                return loadCache(urlKey);
            }
        }).filter(new Func1<NetworkResult, Boolean>() {
            @Override
            public Boolean call(NetworkResult netWorkResultEntity) {
                // A missing or empty entry yields no item, so mode 1 emits only the network result
                // and mode 2 has nothing to fall back to.
                return netWorkResultEntity != null && !TextUtils.isEmpty(netWorkResultEntity.body);
            }
        });
    }

    private NetworkResult loadCache(String urlKey) {

        String resultJsonStr = HttpCache.get(urlKey);

        // CacheResultParser always returns an object. Setting fromCache stops resultTransformer
        // from saving it again and sets the response's cache flag.
        NetworkResult netWorkResultEntity = CacheResultParser.parse(resultJsonStr);
        netWorkResultEntity.fromCache = true;
        return netWorkResultEntity;
    }


}
