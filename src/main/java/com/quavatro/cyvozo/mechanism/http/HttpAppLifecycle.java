/*
 * Keeps the shared HTTP common parameters in step with app lifecycle callbacks. On creation it
 * sets up and initialises the AppConfig helper, rebuilds every parameter and broadcasts the
 * atom-change action. On pause and destroy it refreshes only the user fields and broadcasts again.
 * On resume it refreshes the user fields only when someone is logged in, and sends no broadcast.
 */
package com.quavatro.cyvozo.mechanism.http;

import android.app.Application;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.helper.AppInitHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;

/**
 * 在应用生命周期变化时刷新HTTP公共参数
 */
public class HttpAppLifecycle extends LifeCycleComponent {
    @Override
    public void onAppCreate(@NonNull Application app) {
        super.onAppCreate(app);
        // Set and initialised before refreshAll, so the snapshot reads AppConfig after this setup
        // has run.
        AppConfig.appHelper = AppInitHelper.obtain();
        AppInitHelper.init();
        HttpParamsManager.getInstance().refreshAll();
        // Sent after the refresh, so any receiver of this action sees parameters that are already
        // rebuilt.
        Intent atomChange = new Intent();
        atomChange.setAction("com.quavatro.cyvozo.common.atom.change");
        AppContexts.getAppContext().sendBroadcast(atomChange);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-out user keeps the existing user fields on resume.
        if (UserManager.getInstance().isLoggedIn()) {
            HttpParamsManager.getInstance().refreshUser();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        HttpParamsManager.getInstance().refreshUser();
        Intent atomChange = new Intent();
        atomChange.setAction("com.quavatro.cyvozo.common.atom.change");
        AppContexts.getAppContext().sendBroadcast(atomChange);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpParamsManager.getInstance().refreshUser();
        Intent atomChange = new Intent();
        atomChange.setAction("com.quavatro.cyvozo.common.atom.change");
        AppContexts.getAppContext().sendBroadcast(atomChange);
    }
}
