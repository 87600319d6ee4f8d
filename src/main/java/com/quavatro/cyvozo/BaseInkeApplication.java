package com.quavatro.cyvozo;

import android.app.Application;
import android.content.Context;

/**
 * Parent of InKeApplication. It keeps the one application instance of the process, set as soon
 * as the base context is attached, so that code running before onCreate can reach it.
 */
public abstract class BaseInkeApplication extends Application {
    private static BaseInkeApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static BaseInkeApplication getInstance() {
        return instance;
    }
}
