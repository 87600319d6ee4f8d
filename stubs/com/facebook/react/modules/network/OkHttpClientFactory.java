package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

/**
 * Stand-in for React Native's Android library (com.facebook.react): Maven Central serves no version
 * whose API this code fits, and its native JavaScript engine cannot run here. Makes the OkHttp client of React's network module.
 */
public interface OkHttpClientFactory {

    OkHttpClient createNewNetworkModuleClient();
}
