/*
 * Ties service-info refreshing to the app lifecycle. On create it sets the ServiceInfoManager
 * singleton to the test or public environment from AppConfig and starts a periodic refresher. A
 * login triggers an immediate refresh, and logout calls the refresher's stop.
 */
package com.quavatro.cyvozo.serviceinfo;

import android.app.Application;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.mechanism.config.AppConfig;

public class ServiceInfoAppCallbacks extends AppModule {
    private ServiceInfoRefresher refresher;

    @Override
    public void onAppCreate(@NonNull Application app) {
        super.onAppCreate(app);

        ServiceInfoManager.getInstance()
                .setEnvironment(AppConfig.isTestEnv() ? ServiceInfoManager.Environment.TestEnv
                        : ServiceInfoManager.Environment.PublicEnv);
        // onLogin and onLogout use this field, so they depend on onAppCreate having run first.
        refresher = new ServiceInfoRefresher(ServiceInfoManager.getInstance());
        refresher.start();
    }

    @Override
    public void onLogin() {
        super.onLogin();

        // 拉取serviceInfo
        refresher.refresh();
    }

    @Override
    public void onLogout() {
        super.onLogout();
        refresher.stop();
    }
}
