package com.quavatro.cyvozo.mechanism;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.mechanism.helper.ProcessChecker;

/**
 * One part of the app that ComponentManager walks through the application's life: attach, create,
 * the start permissions granted, login and logout, and the platform's memory and configuration
 * callbacks. By default a module runs in the main process only.
 */
public abstract class AppModule implements ComponentCallbacks2 {

    public boolean shouldInitialOnThisProcess() {
        return ProcessChecker.isMainProcess();
    }

    public void onAppAttach(@NonNull Context context) {
    }

    public void onAppCreate(@NonNull Application application) {
    }

    public void onAppStartPermissionGranted() {
    }

    public void onLogin() {
    }

    public void onLogout() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
    }
}
