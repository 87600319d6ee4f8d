package com.quavatro.cyvozo.mechanism.core;

import android.app.Application;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.common.ActivityLifecycleHook;
import com.quavatro.cyvozo.mechanism.AppModule;

/**
 * Starts the mechanism layer's own watchers when the app is created: the activity stack that
 * tracking records read their page path from.
 */
public class MechanismModule extends AppModule {
    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        ActivityLifecycleHook.register(application);
    }
}
