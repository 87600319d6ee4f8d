/*
 * Registers a UriEventHandler with Router when the application is created, after letting
 * LifeCycleComponent run its own onAppCreate step first.
 */
package com.quavatro.cyvozo.router;

import android.app.Application;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.route.Router;

/**
 * 客户端统一路由表初始化器
 */
public class RouterInitializer extends LifeCycleComponent {

    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        Router.register("", new UriEventHandler());
    }
}
