package com.quavatro.cyvozo;

import android.app.Application;
import android.support.annotation.NonNull;

import bolts.Task;

import com.ixintui.pushsdk.PushSdkApi;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.android.DeviceUtils;
import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.mechanism.config.AppConfig;

public class PushAppDelegate extends AppModule {
    // App id at the push service
    private static final int PUSH_APP_ID = 0;

    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        registerPush(application);
    }

    private static void registerPush(Application application) {
        Task.callInBackground(() -> {
            String vc = DeviceUtils.getVersionName(AppContextUtils.getContext());
            try {
                PushSdkApi.register(application.getApplicationContext(),
                        PUSH_APP_ID, AppConfig.getAppKey(), vc);
            } catch (Throwable t) {
                // Pass.
            }
            return null;
        });
    }
}
