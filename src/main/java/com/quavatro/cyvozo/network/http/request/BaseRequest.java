/*
 * Base for fluent HTTP request builders: the setters store url, cache settings, headers, params
 * and callbacks, and return the concrete subtype R. toCall drives the flow: subclasses build the
 * body in buildBody, and it is wrapped in a ProgressRequestBody that reports upload progress on
 * the main thread. Subclasses then turn the wrapped body into a Request in buildRequest, and
 * buildCall picks the shared client or a derived one. Construction adds Accept-Language and
 * User-Agent headers from HttpHeaders when they are non-empty.
 */
package com.quavatro.cyvozo.network.http.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavatro.cyvozo.network.cache.CacheMode;
import com.quavatro.cyvozo.network.http.HttpHeaders;
import com.quavatro.cyvozo.network.http.HttpParams;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.network.http.ssl.SslConfig;
import com.quavatro.cyvozo.network.http.ProgressListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {
    protected       String            url;//请求的url
    protected       String            originUrl;
    protected       Object            tag;//请求的tag
    /**
     * Timeouts in milliseconds. Zero or negative values keep the shared client's settings, because
     * buildCall applies only positive ones.
     */
    protected       long              readTimeout, writeTimeout, connectTimeout;
    protected       CacheMode         cacheMode;
    protected       String            cacheKey;
    /**
     * -1 is the default. cacheTime() clamps any lower value to -1.
     */
    protected       long              cacheTime  = -1;//default
    protected       HttpParams        params     = new HttpParams();//添加的param
    protected       HttpHeaders       headers    = new HttpHeaders();//添加的header
    protected       List<Interceptor> interceptors = new ArrayList<>();//添加的拦截器
    protected       HostnameVerifier hostnameVerifier;//https的hostname校验
    private         ProgressListener uploadCallback;
    /**
     * Holds the request most recently built by toCall or passed to buildCall.
     */
    private okhttp3.Request request;
    private SslConfig sslConfig;
    private HttpUrl httpUrl; //解析后的url

    public BaseRequest(String url) {
        this.url = url;
        this.originUrl = url;

        // HttpUrl.parse returns null for a URL it cannot parse.
        httpUrl = HttpUrl.parse(url);

        String acceptLanguage = HttpHeaders.getAcceptLanguage();
        if (!TextUtils.isEmpty(acceptLanguage)) {
            addHeader("Accept-Language", acceptLanguage);
        }

        String userAgent = HttpHeaders.getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            addHeader("User-Agent", userAgent);
        }
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    public R cacheTime(long cacheTime) {
        // For example, cacheTime(-5) stores -1, while cacheTime(0) stores 0.
        if (cacheTime <= -1) cacheTime = -1;
        this.cacheTime = cacheTime;
        return (R) this;
    }

    //添加头
    public R addHeaders(HttpHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    //添加头
    public R addHeader(String key, String value) {
        this.headers.put(key, value);
        return (R) this;
    }

    //添加参数
    @SuppressWarnings("unchecked")
    public R addParams(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    //设置上传回调
    public R setUploadCallback(ProgressListener uploadCallback) {
        this.uploadCallback = uploadCallback;
        return (R) this;
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public abstract Request buildRequest(RequestBody requestBody);

    public abstract RequestBody buildBody();

    /**
     * Every body is wrapped, even when no upload callback is set. The callback is read only when
     * each posted update runs, so one set later still receives the updates that follow.
     */
    public RequestBody wrapRequestBody(RequestBody requestBody) {
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody);
        progressRequestBody.setListener(new ProgressRequestBody.ProgressListener() {

            @Override
            public void onProgress(final long bytesWritten, final long contentLength, final long networkSpeed) {
                //这里将上传进度统一回调到主线程中
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (uploadCallback != null) {
                            // The fraction is computed in float. For example, 500 of 2000 bytes
                            // gives 0.25. An unknown length of -1 gives a negative fraction, and a
                            // length of 0 gives infinity or NaN.
                            uploadCallback.onProgress(bytesWritten, contentLength, bytesWritten * 1.0f / contentLength, networkSpeed);
                        }
                    }
                });
            }
        });
        return progressRequestBody;
    }


    /**
     * The shared client is reused only when no timeout is positive, sslConfig and
     * hostnameVerifier are null and no interceptors are added. Otherwise a derived client
     * applies all of them.
     */
    public Call buildCall(Request request) {
        this.request = request;
        Call call;

        if (readTimeout <= 0 && writeTimeout <= 0 && connectTimeout <= 0 && sslConfig == null
                && hostnameVerifier == null && interceptors.isEmpty()) {
            call = OkHttpClientHolder.createClient().newCall(request);
        } else {
            // newBuilder starts from the shared client's settings, connection pool and dispatcher,
            // and overrides only the values set below.
            OkHttpClient.Builder newClientBuilder = OkHttpClientHolder.createClient().newBuilder();
            if (readTimeout > 0) {
                newClientBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            }

            if (writeTimeout > 0) {
                newClientBuilder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
            }

            if (connectTimeout > 0) {
                newClientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            }

            if (hostnameVerifier != null) {
                newClientBuilder.hostnameVerifier(hostnameVerifier);
            }

            if (sslConfig != null) {
                newClientBuilder.sslSocketFactory(sslConfig.sslSocketFactory);
            }

            if (interceptors.size() > 0) {
                for (Interceptor interceptor : interceptors) {
                    // These are added as application interceptors after any the shared client
                    // already has.
                    newClientBuilder.addInterceptor(interceptor);
                }
            }

            call = newClientBuilder.build().newCall(request);
        }

        return call;
    }

    /**
     * Blocks the calling thread, and rebuilds the body, request and Call through toCall on every
     * call.
     */
    public Response execute() throws IOException {
        return toCall().execute();
    }

    /**
     * The body must be built before the request, because buildRequest receives the wrapped body.
     * Each call returns a new Call.
     */
    public Call toCall() {
        RequestBody requestBody = buildBody();
        request = buildRequest(wrapRequestBody(requestBody));
        return buildCall(request);
    }

}
