/*
 * Stateless forwarder with a private constructor: every method passes its four arguments straight
 * to the same-named HttpRequester method and returns its Observable, so its results and cache
 * handling are exactly HttpRequester's.
 */
package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;

import rx.Observable;

/**
 * HttpRequester under the name some callers use: request and requestGet send a GET, requestPost
 * a POST.
 */
public final class HttpHelper {

    private HttpHelper() {
    }

    /**
     * request and requestGet both reach HttpRequester.get, so either of them sends the same GET.
     */
    public static <T extends BaseHttpResponse> Observable<T> request(IParamEntity param, T response,
                                                                     HttpCallback<? super T> callback, byte cacheMode) {
        return HttpRequester.request(param, response, callback, cacheMode);
    }

    public static <T extends BaseHttpResponse> Observable<T> requestGet(IParamEntity param, T response,
                                                                        HttpCallback<? super T> callback, byte cacheMode) {
        return HttpRequester.requestGet(param, response, callback, cacheMode);
    }

    /**
     * HttpRequester casts the callback, typed with ? super T, to HttpCallback<T> before it reaches
     * the network layer.
     */
    public static <T extends BaseHttpResponse> Observable<T> requestPost(IParamEntity param, T response,
                                                                         HttpCallback<? super T> callback, byte cacheMode) {
        return HttpRequester.requestPost(param, response, callback, cacheMode);
    }
}
