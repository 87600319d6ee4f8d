/*
 * Performs HTTP GET and POST requests for JavaScript through the shared OkHttp client and returns
 * the raw response text through a promise. Each call turns the key into a URL and adds the common
 * query parameters from HttpParamsManager. It then applies the caller's headers and enqueues the
 * request asynchronously. GET puts the caller's params in the query string, while POST sends them
 * as a JSON body. callback2Promise settles the promise later on an OkHttp worker thread.
 */
package com.quavatro.cyvozo.rn.modules;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.module.annotations.ReactModule;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.mechanism.helper.Contracts;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.rn.utils.ReadableMapConverter;
import com.quavatro.cyvozo.rn.utils.UrlBuilder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@ReactModule(name = ReactIKHttp.NAME)
@Keep @DoNotStrip
public class ReactIKHttp extends ReactContextBaseJavaModule implements ProguardKeep {

    /**
     * Content type for POST bodies: JSON encoded as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    ReactIKHttp(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void get(String key, @Nullable ReadableMap headers, @Nullable ReadableMap params, Promise promise) {
        Contracts.assertCondition(!TextUtils.isEmpty(key));
        Contracts.assertCondition(headers != null);
        Contracts.assertCondition(params != null);

        String url = getUrl(key);
        Contracts.assertValid(!TextUtils.isEmpty(url));

        // Besides the assertion, an empty URL rejects the promise with code "-1", so the
        // JavaScript side is not left waiting.
        if(TextUtils.isEmpty(url)) {
            promise.reject("-1", "url is empty");
            return ;
        }

        // UrlBuilder merges the caller's params and the common parameter text into the query
        // string. The headers set here replace any headers already on the builder.
        Request request = new Request.Builder()
                .url(UrlBuilder.build(url, params, HttpParamsManager.getInstance().getParamsText()))
                .headers(trans2Headers(headers))
                .get()
                .build();

        getClient().newCall(request).enqueue(callback2Promise(promise));
    }

    @ReactMethod
    public void post(String key, @Nullable ReadableMap headers, @Nullable ReadableMap params, Promise promise) {
        Contracts.assertCondition(!TextUtils.isEmpty(key));
        Contracts.assertCondition(headers != null);
        Contracts.assertCondition(params != null);

        String url = getUrl(key);
        Contracts.assertValid(!TextUtils.isEmpty(url));

        if(TextUtils.isEmpty(url)) {
            promise.reject("-1", "url is empty");
            return ;
        }

        // Only the common parameters go into the query string. The caller's params are converted
        // to a plain map by ReadableMapConverter and serialized as the JSON body.
        Request request = new Request.Builder()
                .url(UrlBuilder.build(url, HttpParamsManager.getInstance().getParamsText()))
                .post(RequestBody.create(JSON, Contracts.checkNotNull(toJson(params))))
                .headers(trans2Headers(headers))
                .build();

        getClient().newCall(request).enqueue(callback2Promise(promise));
    }

    /**
     * Adapts OkHttp's callback to the promise. A network failure rejects with code "-1". A
     * response without a body rejects with its HTTP status, for example "404" and its message. Any
     * response that has a body resolves whatever its status, so error pages reach JavaScript as
     * resolved strings.
     */
    private static Callback callback2Promise(final Promise promise) {
        return new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if(promise != null) {
                    reject(-1, e.getMessage(), promise);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if(promise == null) {
                    return ;
                }

                ResponseBody body = response.body();
                if(body == null) {
                    reject(response.code(), response.message(), promise);
                    return ;
                }

                try {
                    // body.string() reads the whole body into memory. If reading fails, the
                    // promise is rejected with code "-1" and the exception message.
                    String responseStr = body.string();
                    resolve(responseStr, promise);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                    reject(-1, e.getMessage(), promise);
                }
            }
        };
    }

    private static void resolve(@NonNull String responseStr, Promise promise) {
        promise.resolve(responseStr);
    }

    private static void reject(int code, @NonNull String e, Promise promise) {
        promise.reject(String.valueOf(code), e);
    }

    private static String toJson(ReadableMap params) {
        return JsonUtils.toJson(ReadableMapConverter.toMap(params));
    }

    // keys that are not full urls are resolved through the service info
    private String getUrl(String key) {
        return key.startsWith("http") || key.startsWith("https") ?
                key :
                ServiceInfoManager.getInstance().getServiceUrl(key);
    }

    private @NonNull OkHttpClient getClient() {
        return OkHttpClientHolder.getClient();
    }

    /**
     * Reads each value with getString, so every header value must be a string. Builder.add
     * appends, so repeated names are kept. A null map produces an empty header set.
     */
    private static Headers trans2Headers(@Nullable ReadableMap headers) {
        Headers.Builder builder = new Headers.Builder();
        if(headers == null) {
            return builder.build();
        }

        ReadableMapKeySetIterator iterator = headers.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            String value = headers.getString(key);
            builder.add(key, value);
        }

        return builder.build();
    }

    static final String NAME = "IKHttp";

}
