/*
 * Provides one shared OkHttpClient. CLIENT_SUPPLIER builds the default client at most once, with
 * the app's SSL context and hostname verifier, a dispatcher on the shared executor, a 10 s connect
 * timeout, 20 s read and write timeouts, and the BackendOrigin interceptor. init may install a
 * caller-built client and the app context. getClient returns the installed client, or stores and
 * returns the default when none was installed. Every read and write of the client goes through
 * LOCK.
 */
package com.quavatro.cyvozo.network.http;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadUtils;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;

import com.quavatro.cyvozo.network.http.ssl.SslConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class OkHttpClientHolder {
    public static final Supplier<OkHttpClient> CLIENT_SUPPLIER = Suppliers.memoize(
            new Supplier<OkHttpClient>() {
                @Override
                public OkHttpClient get() {
                    return createClient();
                }

                private OkHttpClient createClient() {
                    return new OkHttpClient.Builder()

                            .sslSocketFactory(SslConfig.sslContext.getSocketFactory(), SslConfig.trustManager)
                            .hostnameVerifier(SslConfig.hostnameVerifier)

                            .dispatcher(new Dispatcher(ThreadUtils.EXECUTOR_SUPPLIER.get()))
                            .connectTimeout(10000, TimeUnit.MILLISECONDS)
                            .readTimeout(20000, TimeUnit.MILLISECONDS)
                            .writeTimeout(20000, TimeUnit.MILLISECONDS)
                            .addInterceptor(new BackendOrigin())
                            .build();
                }
            });

    private static final Object LOCK = new Object();

    private static OkHttpClient client;

    private static Context appContext;

    /**
     * Calling init after getClient replaces the stored client for later calls; callers already
     * holding the default keep it.
     */
    public static void init(@NonNull OkHttpClient client, Context context) {
        synchronized (LOCK) {
            OkHttpClientHolder.client = client;
            appContext = context;
        }
    }

    @NonNull
    public static OkHttpClient createClient() {
        synchronized (LOCK) {
            OkHttpClient client;
            if (OkHttpClientHolder.client == null) {
                client = CLIENT_SUPPLIER.get();
                OkHttpClientHolder.client = client;
            } else {
                client = OkHttpClientHolder.client;
            }

            return client;
        }
    }

    @NonNull
    public static OkHttpClient getClient() {
        return createClient();
    }

    /**
     * Throws until init has been called with a non-null context.
     */
    public static Context getContext() {
        if(appContext == null){
            throw  new IllegalStateException("InkeNetwork has not been inited!");
        }else {
            return appContext;
        }
    }
}
