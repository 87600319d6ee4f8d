/*
 * Every public method ends in get or post: get sends through the network requester's requestGet
 * and post through its requestPost, while the other five names forward to one of them. Nothing is
 * stored here; requester() is called on each request, and param, response, callback and cacheMode
 * reach the network layer as given.
 */
package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;

import rx.Observable;

/**
 * The app's entry to the request layer: each call gets its own network HttpRequester (whose
 * settings are per request) on the application context. get, request, requestGet, send and
 * requestCustom send a GET; post and requestPost a POST. cacheMode picks the cache use: 0 network
 * only, 1 network and cache side by side, 2 network first, 3 cache first.
 */
public final class HttpRequester {

    private HttpRequester() {
    }

    /**
     * Looked up again on each request, always with the application context rather than a caller's
     * context, so no activity is passed to the network requester.
     */
    private static com.quavatro.cyvozo.network.http.HttpRequester requester() {
        return com.quavatro.cyvozo.network.http.HttpRequester.getInstance(AppContexts.getAppContext());
    }

    /**
     * The unchecked cast narrows HttpCallback<? super T> to the HttpCallback<T> the network layer
     * takes, so callers may pass a callback for a supertype, such as
     * HttpCallback<BaseHttpResponse> when T is a subclass.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseHttpResponse> Observable<T> get(IParamEntity param, T response,
                                                                 HttpCallback<? super T> callback, byte cacheMode) {
        return requester().requestGet(param, response, (HttpCallback<T>) callback, cacheMode);
    }

    @SuppressWarnings("unchecked")
    public static <T extends BaseHttpResponse> Observable<T> post(IParamEntity param, T response,
                                                                  HttpCallback<? super T> callback, byte cacheMode) {
        return requester().requestPost(param, response, (HttpCallback<T>) callback, cacheMode);
    }

    /**
     * request, requestGet, send and requestCustom all forward to get unchanged, so each of them
     * sends a GET with the caller's cacheMode.
     */
    public static <T extends BaseHttpResponse> Observable<T> request(IParamEntity param, T response,
                                                                     HttpCallback<? super T> callback, byte cacheMode) {
        return get(param, response, callback, cacheMode);
    }

    public static <T extends BaseHttpResponse> Observable<T> requestGet(IParamEntity param, T response,
                                                                        HttpCallback<? super T> callback, byte cacheMode) {
        return get(param, response, callback, cacheMode);
    }

    public static <T extends BaseHttpResponse> Observable<T> requestPost(IParamEntity param, T response,
                                                                         HttpCallback<? super T> callback, byte cacheMode) {
        return post(param, response, callback, cacheMode);
    }

    public static <T extends BaseHttpResponse> Observable<T> send(IParamEntity param, T response,
                                                                  HttpCallback<? super T> callback, byte cacheMode) {
        return get(param, response, callback, cacheMode);
    }

    /**
     * requestCustom adds nothing of its own: param, response, callback and cacheMode reach get
     * exactly as given.
     */
    public static <T extends BaseHttpResponse> Observable<T> requestCustom(IParamEntity param, T response,
                                                                           HttpCallback<? super T> callback, byte cacheMode) {
        return get(param, response, callback, cacheMode);
    }
}
