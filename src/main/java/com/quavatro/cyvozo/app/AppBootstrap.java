/*
 * Extends the app module's startup so that, after the parent's onAppCreate has run, every activity
 * the Application reports as destroyed is passed to ActivityLeakWatcher.watch.
 */
package com.quavatro.cyvozo.app;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.android.ActivityLifecycleCallbacksAdapter;
import com.quavatro.cyvozo.mechanism.AppModule;

public class AppBootstrap extends AppModule {
    @Override
    public void onAppCreate(@NonNull Application app) {
        super.onAppCreate(app);

        // The adapter lets this callback override only onActivityDestroyed, and nothing here
        // unregisters it.
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);

                ActivityLeakWatcher.watch(activity);
            }
        });
    }
}
