package com.quavatro.cyvozo;

import android.app.Application;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.mechanism.AppModule;

class AppDelegateStub extends AppModule {

    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
    }

    @Override
    public void onAppStartPermissionGranted() {
        super.onAppStartPermissionGranted();
    }
}
