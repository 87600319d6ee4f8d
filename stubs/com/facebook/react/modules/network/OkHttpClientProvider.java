package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

/**
 * Stand-in for React Native's Android library (com.facebook.react): Maven Central serves no version
 * whose API this code fits, and its native JavaScript engine cannot run here. Holds the OkHttp client of React's network module.
 */
public class OkHttpClientProvider {

    private static OkHttpClientFactory sFactory;

    private static OkHttpClient sClient;

    public static void setOkHttpClientFactory(OkHttpClientFactory factory) {
        sFactory = factory;
        sClient = null;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = createClient();
        }
        return sClient;
    }

    public static OkHttpClient createClient() {
        if (sFactory != null) {
            return sFactory.createNewNetworkModuleClient();
        }
        return new OkHttpClient();
    }

    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        return client;
    }
}
