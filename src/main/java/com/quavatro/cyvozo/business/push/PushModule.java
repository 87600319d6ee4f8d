package com.quavatro.cyvozo.business.push;

import android.app.Application;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.business.push.registation.RegisterManager;
import com.quavatro.cyvozo.mechanism.AppModule;

/**
 * Hands the push channels' tokens to the back end at start and again after each login, so that
 * pushes for the signed-in user reach this device.
 */
public class PushModule extends AppModule {

    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        RegisterManager.registerAllPush();
    }

    @Override
    public void onLogin() {
        super.onLogin();
        RegisterManager.registerAllPush();
    }
}
