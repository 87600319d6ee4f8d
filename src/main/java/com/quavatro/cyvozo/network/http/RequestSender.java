/*
 * Sends HTTP requests as RxJava pipelines and fills a caller-supplied BaseResponse with the
 * result. request builds a URLBuilder from the param entity on the computation scheduler and drops
 * it if parsing failed; it then combines a cache read and a network call as cacheType selects.
 * Each NetworkResult is mapped onto the same response object, successful network bodies are saved
 * to HttpCache, errors become a failed response, and the callback runs on the main thread.
 * requestType, cacheType and progressListener are fields set by the public methods and read later
 * when the pipeline runs, so a sender carries one request at a time.
 */
package com.quavatro.cyvozo.network.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.guava.Joiner;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilderHelper;
import com.quavatro.cyvozo.network.builder.UrlBuilders;
import com.quavatro.cyvozo.network.cache.HttpCache;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.upload.UploadBodyFactory;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import rx.functions.Action1;

/**
 * 请求分发类
 */
public final class RequestSender {
    //region 私有成员
    private final String TAG = RequestSender.class.getSimpleName();

    private final byte TYPE_GET = 0;
    private final byte TYPE_POST = 1;
    private final byte TYPE_UPLOAD = 2;
    private byte requestType;
    /**
     * 0 means no cache, 1 cache and network merged, 2 network then cache, 3 fresh cache else
     * network. Any other value picks the network-only path but still enables saving in the
     * transformer, which only checks cacheType != 0.
     */
    private byte cacheType;
    private ProgressRequestListener progressListener;

    private Context context;

    public interface ResultListener {
        void onResult(BaseResponse response);
    }

    /**
     * Static, so one listener sees every result from every sender; it is called on the computation
     * thread before the switch to the main thread.
     */
    private static ResultListener instance;
    //endregion

    private RequestSender(Context mContext) {
        this.context = mContext;
    }

    public static synchronized RequestSender getInstance(Context mContext) {
        // A new sender is made on each call, so one caller's per-request fields are not shared
        // with another's.
        RequestSender mInstance = new RequestSender(mContext);
        return mInstance;
    }

    public <T extends BaseResponse> rx.Observable<T> requestGet(
            IParamEntity paramEntity,
            T responser,
            HttpCallback<T> callback,
            byte cacheType) {
        requestType = TYPE_GET;
        return request(paramEntity, responser, callback, null, cacheType);
    }

    public <T extends BaseResponse> rx.Observable<T> requestPost(
            IParamEntity paramEntity,
            T responser,
            HttpCallback<T> callback,
            byte cacheType) {
        requestType = TYPE_POST;
        return request(paramEntity, responser, callback, null, cacheType);
    }

    /**
     * Sends as the last request of this sender did (a GET on a new sender).
     */
    public <T extends BaseResponse> rx.Observable<T> request(
            IParamEntity paramEntity,
            T responser,
            HttpCallback<T> callback,
            byte cacheType) {
        return request(paramEntity, responser, callback, null, cacheType);
    }

    /**
     * A GET with any response type, under the name some callers use.
     */
    public <T extends BaseResponse> rx.Observable<T> send(
            IParamEntity paramEntity,
            T responser,
            HttpCallback<T> callback,
            byte cacheType) {
        requestType = TYPE_GET;
        return request(paramEntity, responser, callback, null, cacheType);
    }

    @Deprecated
    public <T extends BaseResponse> rx.Observable<T> requestWithResponder(
            IParamEntity paramEntity,
            T responser,
            HttpCallback<T> callback,
            byte cacheType) {
        requestType = TYPE_POST;
        return request(paramEntity, responser, callback, null, cacheType);
    }

    /**
     * @param paramEntity      参数
     * @param responser        最终的返回实体
     * @param callback         回调
     * @param progressListener 上传 进度
     * @param cacheType        缓存类型
     * @param <T>              返回实体类 必须要继承BaseResponse
     * @return Observable<T>
     */
    public <T extends BaseResponse> rx.Observable<T> request(
            IParamEntity paramEntity,
            T responser,
            HttpCallback<T> callback,
            ProgressRequestListener progressListener,
            byte cacheType) {

        //存储参数到成员变量
        this.cacheType = cacheType;
        this.progressListener = progressListener;
        // The response object is bound to this request's params. It is the single object filled
        // and emitted for every result of the pipeline.
        responser.setParamEntity(paramEntity);


        //产生数据流
        return rx.Observable.just((Object) paramEntity)//使用Observable.just规范尽可能的少安排线程
                .observeOn(rx.schedulers.Schedulers.computation()) //指定线程进行UrlBuilder的构造工作
                .map(new rx.functions.Func1<Object, URLBuilder>() {
                    @Override
                    public URLBuilder call(Object o) {
                        IParamEntity p = (IParamEntity) o;
                        // The observeOn above moves this URL building off the subscribing thread.
                        return UrlBuilders.build(p);
                    }
                })
                .filter(new rx.functions.Func1<URLBuilder, Boolean>() {
                    @Override
                    public Boolean call(URLBuilder urlBuilder) {
                        // A builder that failed to parse is dropped, so the stream completes with
                        // no item and neither the listener nor the callback runs.
                        return urlBuilder.isParseSuccess();
                    }
                })
                .flatMap(new rx.functions.Func1<URLBuilder, rx.Observable<T>>() {
                    @Override
                    public rx.Observable<T> call(URLBuilder builder) {
                        return createResponseObservable(builder, responser);
                    }
                })
                .onErrorReturn(new ErrorReturnFunc<T>() {
                    @Override
                    public T onErrorReturn(Throwable t) {
                        // Turns any error into a failed response instead of onError. Example: a
                        // SocketTimeoutException with message "timeout" gives error code -1, and
                        // setErrorMessage receives "java.net.SocketTimeoutExceptiontimeout"
                        // because the joiner has no separator; a null message is joined as "NULL".
                        // The errorMessage field gets the raw message, which is what onFail
                        // receives.
                        responser.errorMessage = t.getMessage();
                        responser.setErrorCode(-1);
                        responser.setErrorMessage(Joiner.on("")
                                .useForNull("NULL")
                                .join(t.getClass().getName(), t.getMessage()));
                        responser.setSuccess(false);
                        // An upload progress listener also hears of the error, with a null first
                        // argument.
                        if (RequestSender.this.progressListener != null)
                            RequestSender.this.progressListener.onError(null, t);
                        return responser;
                    }
                })
                .doOnNext(new Action1<T>() {
                    @Override
                    public void call(T t) {
                        if (instance != null) {
                            instance.onResult(t);
                        }
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())//返回主线程
                .doOnNext(new Action1<T>() {
                    @Override
                    public void call(T t) {
                        if (callback != null) {
                            // Every result that is not a success goes to onFail, cached or not.
                            // With cacheType 1 this can fire once for the cache item and once for
                            // the network item.
                            if (t.isSuccess()) {
                                callback.onSuccess(t);
                            } else if (!t.isCache()) {
                                callback.onFail(t.getErrorCode(), t.errorMessage);
                            } else {
                                callback.onFail(t.getErrorCode(), t.errorMessage);
                            }
                        }
                    }
                });
    }

    private <T extends BaseResponse> rx.Observable<T> createResponseObservable(final URLBuilder builder, final T responser) {
        //过滤结果，进行转换    并缓存，统一处理三种缓存形式


        rx.Observable<T> result;
        // cacheType 1: merge subscribes to both streams, and each item passes through the
        // transformer in arrival order, so the response and callback can be hit twice.
        if (1 == cacheType) {
            //返回 网络+本地 数据（需要过滤本地获取回来的缓存
            result = rx.Observable.merge(//新的数据替换旧的数据
                    createCacheObservable(builder),
                    createNetworkObservable(builder))
                    .compose(createResultTransformer(responser, builder));

        } else if (2 == cacheType) {
            //返回 网络+本地 数据（本地有数据，优先显示本地数据
            result = rx.Observable.concat(//本地的数据被被新的数据替换
                    createNetworkObservable(builder),
                    createCacheObservable(builder))
                    .compose(createResultTransformer(responser, builder))
                    .first(new rx.functions.Func1<T, Boolean>() {
                        @Override
                        public Boolean call(T result) {
                            // cacheType 2: the network result is taken when it passes this test.
                            // Otherwise concat subscribes to the cache and tests its item the same
                            // way. If nothing passes, first signals NoSuchElementException, which
                            // onErrorReturn turns into a failed response.
                            return (result.isSuccess() || result.isCache());
                        }
                    });
        } else if (3 == cacheType) {
            //如果本地有缓存，且在有效期内，立刻返缓存数据，不执行网络查询
            //如果本地无缓存，执行网络查询

            //返回 本地+网络 数据（本地有数据，不走网络
            result = rx.Observable.concat(createCacheObservable(builder), createNetworkObservable(builder))
                    .takeFirst(new rx.functions.Func1<NetworkResult, Boolean>() {
                        @Override
                        public Boolean call(NetworkResult netWorkResultEntity) {
                            // cacheType 3: an item passes only if it has a body younger than the
                            // builder's cache timeout. Example: with a timeout of 60000 ms, an
                            // entry saved 30000 ms ago passes and the network is never subscribed.
                            // One saved 90000 ms ago fails, and the network result is then tested
                            // the same way. If nothing passes, the stream completes empty and no
                            // callback runs.
                            boolean isCacheValid = false;
                            if (netWorkResultEntity != null && !TextUtils.isEmpty(netWorkResultEntity.body)) {
                                long intervalTime = System.currentTimeMillis() - netWorkResultEntity.timestamp;
                                long timeout = builder.getCacheTimeout();
                                if (intervalTime < timeout) isCacheValid = true;
                            }
                            return isCacheValid;
                        }
                    }).compose(createResultTransformer(responser, builder));
        } else { //缓存策略为无缓存
            // Any other cacheType uses the network only.
            result = createNetworkObservable(builder).compose(createResultTransformer(responser, builder));
        }


        return result;
    }


    private <T extends BaseResponse> rx.Observable.Transformer<NetworkResult, T> createResultTransformer(final T responser, final URLBuilder builder) {

        return new rx.Observable.Transformer<NetworkResult, T>() {
            @Override
            public rx.Observable<T> call(rx.Observable<NetworkResult> netWorkResultEntityObservable) {
                return netWorkResultEntityObservable
                        .map(new rx.functions.Func1<NetworkResult, T>() {
                            @Override
                            public T call(NetworkResult resultEntity) {
                                // The caller's object is reused for every item, so when there are
                                // two items the second overwrites the first one's fields.
                                T rsp = responser;
                                // A failed fetch only clears success and copies the message; the
                                // body is not parsed.
                                if (!resultEntity.success) { //网络数据请求失败
                                    rsp.success = false;
                                    rsp.errorMessage = resultEntity.errorMessage;
                                } else {
                                    //success==true 为服务器返回成功

                                    //赋值header 时，数据放置于responser中
                                    rsp.setHeaders(resultEntity.headers);
                                    //不论返回是否正确，都需要执行responser.handleResult()
                                    //以便子类可以制定其他特定的失败的逻辑
                                    rsp.handleResult(resultEntity.body);

                                    //重新赋值 是否是缓存数据
                                    rsp.setCache(resultEntity.fromCache);
                                    //在handleResult的时候，部分响应头会丢失， 使用保存的resultEntity的响应头重置
                                    rsp.setHeaders(resultEntity.headers);
                                }

                                // Only a fresh, successful network result is written back, and
                                // only when caching is on; cached items are not saved again.
                                if (!resultEntity.fromCache && rsp.isSuccess() && cacheType != 0) {//如果是缓存的话，就不需要再保存了
                                    {
                                        saveCache(rsp, builder, resultEntity.body);
                                    }
                                }
                                return rsp;
                            }
                        });
            }
        };

    }

    private <T extends BaseResponse> rx.Observable<NetworkResult> createNetworkObservable(
            final URLBuilder builder) {
        rx.Observable<NetworkResult> observable = null;
        //产生网络数据observable
        if (requestType == TYPE_GET) {
            //拼接params到url中，并进行url编码
            String url = UrlBuilderHelper.getInstance().buildUrl(builder.getUrl(), builder.getCommonParams(), builder.getParams());
            // A GET puts both common and request params in the URL, then applies the builder's URL
            // encryption.
            String encryptionUrl = builder.urlEncryption(url);

            observable = HttpRequests
                    .get(encryptionUrl,
                            builder.getHeaderMap(),
                            builder.isReTry(),
                            builder.getRetryStrategy(),
                            builder.getPriority()).observeOn(rx.schedulers.Schedulers.computation());
        } else {
            // The body depends on the builder's request type: 0 jsonText, 1 json, 2 form, 3 file,
            // 4 bytes, 5 jsonArray, 6 text, 7 an empty body with no content type.
            RequestBody body = null;
            if (1 == builder.getReqType()) {
                body = RequestBodies.json(builder.getParams());
            } else if (builder.getReqType() == 0) {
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
                    public void writeTo(BufferedSink sink) throws IOException {

                    }
                };
            }
            // With a listener set, the body is wrapped so that it reports upload progress.
            if (progressListener != null) {
                body = UploadBodyFactory.wrap(body, progressListener);
            }

            //仅仅作为post使用param在url之中
            if (TYPE_POST == requestType) {
                Log.d("IKNetwork", "call: body" + body.toString());

                // A POST keeps only the common params in the URL; the request params travel in the
                // body.
                String url = UrlBuilderHelper.getInstance().buildUrl(builder.getUrl(), builder.getCommonParams());
                String encryptionUrl = builder.urlEncryption(url);

                observable = HttpRequests
                        .post(encryptionUrl, body,
                                builder.getHeaderMap(),
                                builder.isReTry(),
                                builder.getRetryStrategy(),
                                builder.getPriority()).observeOn(rx.schedulers.Schedulers.computation());
            } else if (TYPE_UPLOAD == requestType) {
                Log.d(TAG, "call: body" + body.toString());

                String url = UrlBuilderHelper.getInstance().buildUrl(builder.getUrl(), builder.getCommonParams());
                String encryptionUrl = builder.urlEncryption(url);

                // TYPE_UPLOAD sends the same kind of body with PUT.
                observable = HttpRequests
                        .put(encryptionUrl, body,
                                builder.getHeaderMap(),
                                builder.isReTry(),
                                builder.getRetryStrategy(),
                                builder.getPriority()).observeOn(rx.schedulers.Schedulers.computation());
            } else {
                // Thrown while the observable is built inside flatMap, so onErrorReturn turns it
                // into a failed response.
                throw new IllegalArgumentException("不能识别的请求类型");
            }
        }
        return observable;
    }

    /**
     * 缓存真实的请求结果
     */
    private <T extends BaseResponse> void saveCache(
            T rsp,
            URLBuilder builder,
            String resultJsonStr) {

        // Empty bodies are not cached. A storage error is logged and does not fail the response.
        if (!TextUtils.isEmpty(resultJsonStr))
            try {
                if (rsp.isSuccess()) {

                    String urlKey = builder.getCacheKey();//生成缓存的key
                    HttpCache.put(urlKey, resultJsonStr);//放到缓存中
                }
            } catch (Exception e) {
                Log.e(TAG, "saveCache: " + e.getMessage());
            }
    }

    private rx.Observable<NetworkResult> createCacheObservable(final URLBuilder builder) {
        // fromCallable reads the cache only on subscription, so under concat it is read only when
        // that stream is reached.
        return rx.Observable.fromCallable(new Callable<NetworkResult>() {
            @Override
            public NetworkResult call() throws Exception {
                return loadFromCache();
            }

            private NetworkResult loadFromCache() throws Exception {
                String urlKey = builder.getCacheKey();
                NetworkResult cacheEntity = readCache(urlKey);//从缓存中取出保存的NetWorkResultEntity
                return cacheEntity;

            }
        })
                .filter(new rx.functions.Func1<NetworkResult, Boolean>() {
                    @Override
                    public Boolean call(NetworkResult netWorkResultEntity) {
                        // A missing or empty entry yields no item, so the cache stream just
                        // completes.
                        return netWorkResultEntity != null && !TextUtils.isEmpty(netWorkResultEntity.body);
                    }
                });
    }


    //正常缓存中读取的NetWorkResultEntity
    private NetworkResult readCache(String urlKey) {
        String resultJsonStr = HttpCache.get(urlKey);
        NetworkResult netWorkResultEntity = CacheParser.parseCache(resultJsonStr);
        // Marked as cache so that the transformer does not save it again.
        netWorkResultEntity.fromCache = true;
        return netWorkResultEntity;
    }
}
