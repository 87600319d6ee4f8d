package com.quavatro.cyvozo.image;

import android.app.Application;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.mechanism.AppModule;

public class FrescoAppDelegate extends AppModule {
    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        FrescoConfig.initFresco(application);
    }
}
