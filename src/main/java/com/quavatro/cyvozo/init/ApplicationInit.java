package com.quavatro.cyvozo.init;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.app.ActivityLeakWatcher;
import com.quavatro.cyvozo.base.utils.android.ActivityLifecycleAdapter;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;

public class ApplicationInit extends LifeCycleComponent {
    /**
     * Calls super first, then registers a callback for the rest of the process. Every destroyed
     * activity is handed to ActivityLeakWatcher.
     */
    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                ActivityLeakWatcher.watch(activity);
            }
        });
    }
}
