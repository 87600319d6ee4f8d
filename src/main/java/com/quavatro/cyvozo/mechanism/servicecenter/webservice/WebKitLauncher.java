package com.quavatro.cyvozo.mechanism.servicecenter.webservice;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Web链接打开管理器
 */
public interface WebKitLauncher {
    /**
     * 打开WebKit
     */
    void open(@NonNull Context context, @NonNull WebKitParam param);
}
