package com.quavatro.cyvozo.network.http;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The setting that points the app at another back end: the system property "cyvozo.backend"
 * holds an origin such as http://127.0.0.1:8080. While it is set, every call of the shared client
 * goes to that origin with its own path and query; unset, calls go where their URLs say.
 */
public final class BackendOrigin implements Interceptor {
    public static final String PROPERTY = "cyvozo.backend";

    /**
     * The origin to use, or null when the setting is absent or not a URL.
     */
    public static HttpUrl get() {
        String value = System.getProperty(PROPERTY);
        return value == null || value.isEmpty() ? null : HttpUrl.parse(value);
    }

    /**
     * The URL with its scheme, host and port replaced by the setting's.
     */
    public static HttpUrl apply(HttpUrl url) {
        HttpUrl origin = get();
        if (origin == null) {
            return url;
        }
        return url.newBuilder().scheme(origin.scheme()).host(origin.host()).port(origin.port()).build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = apply(request.url());
        if (url != request.url()) {
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
