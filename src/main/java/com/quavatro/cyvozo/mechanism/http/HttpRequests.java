/*
 * Static shortcuts that pass a request entity, a response object to fill, an optional callback and
 * a cache type to the app-wide RequestSender, and return its Observable. Java picks the overload
 * from the response's static type. A BeanResponse argument goes to requestGet, because that
 * overload is the more specific one. Any other BaseResponse subtype goes to requestWithResponder.
 */
package com.quavatro.cyvozo.mechanism.http;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.RequestSender;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class HttpRequests {
    public static <E> Observable<BeanResponse<E>> send(@NonNull IParamEntity entity,
                                                                     @NonNull BeanResponse<E> response,
                                                                     HttpCallback<BeanResponse<E>> callback,
                                                                     byte cacheType) {
        // The sender is fetched through the application context on every call, and cacheType is
        // passed on unchanged.
        RequestSender sender = RequestSender.getInstance(AppContexts.getAppContext());
        return sender.requestGet(entity, response, callback, cacheType);
    }

    public static <T extends BaseResponse> Observable<T> send(@NonNull IParamEntity entity,
                                                                          @NonNull T response,
                                                                          HttpCallback<T> callback,
                                                                          byte cacheType) {
        RequestSender sender = RequestSender.getInstance(AppContexts.getAppContext());
        return sender.requestWithResponder(entity, response, callback, cacheType);
    }
}
