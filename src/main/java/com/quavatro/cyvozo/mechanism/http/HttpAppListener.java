/*
 * Reacts to application lifecycle and login-state hooks by preparing shared HTTP state. At app
 * creation it loads config, rebuilds all request parameters, installs the OkHttp client and
 * broadcasts a change notice. Once start permissions are granted it refreshes user parameters for
 * a logged-in user. Login and logout also refresh user parameters and broadcast the same notice.
 */
package com.quavatro.cyvozo.mechanism.http;

import android.app.Application;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.mechanism.config.AppConfig2;
import com.quavatro.cyvozo.mechanism.helper.AppHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;

public class HttpAppListener extends AppModule {
    @Override
    public void onAppCreate(@NonNull Application context) {
        super.onAppCreate(context);
        // The config value is stored before initConfig, the parameter refresh and the client
        // setup, so all of those run after it is set.
        AppConfig2.configValue = AppHelper.getConfigValue();
        AppHelper.initConfig();
        HttpParamsManager.getInstance().refreshAll();
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), context);
        Intent intent = new Intent();
        // The same action string is sent after creation, login and logout, so one receiver
        // registered for it hears all three changes.
        intent.setAction("com.quavatro.cyvozo.common.atom.change");
        ResourceUtils.getContext().sendBroadcast(intent);
    }

    @Override
    public void onAppStartPermissionGranted() {
        super.onAppStartPermissionGranted();

        // Skipped when nobody is logged in; onLogin performs the user refresh later.
        if (UserManager.getInstance().isLoggedIn()) {
            HttpParamsManager.getInstance().refreshUser();
        }
    }

    @Override
    public void onLogin() {
        super.onLogin();
        HttpParamsManager.getInstance().refreshUser();
        Intent intent = new Intent();
        intent.setAction("com.quavatro.cyvozo.common.atom.change");
        ResourceUtils.getContext().sendBroadcast(intent);
    }

    @Override
    public void onLogout() {
        super.onLogout();
        HttpParamsManager.getInstance().refreshUser();
        Intent intent = new Intent();
        intent.setAction("com.quavatro.cyvozo.common.atom.change");
        ResourceUtils.getContext().sendBroadcast(intent);
    }
}
