/*
 * Sets up Fresco with the app's configuration when the application is created, after the base
 * class has handled onAppCreate.
 */
package com.quavatro.cyvozo.fresco;

import android.app.Application;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.mechanism.LifeCycleComponent;

/**
 * initializes fresco when the app is created
 */

public class FrescoInitializer extends LifeCycleComponent {
    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        FrescoConfig.initialize(application);
    }
}
