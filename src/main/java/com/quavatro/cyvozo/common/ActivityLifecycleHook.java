/*
 * Keeps ActivityStackManager in step with live activities: once register is called with the
 * Application, each created activity is added to the stack and each destroyed one removed, with
 * MainActivity kept out of the stack.
 */
package com.quavatro.cyvozo.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quavatro.cyvozo.base.utils.android.ActivityLifecycleAdapter;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.mechanism.activity.ActivityStackManager;

public class ActivityLifecycleHook {
    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                // The same MainActivity test guards both add and remove, so every activity pushed
                // here is popped again on destroy and MainActivity never enters the stack.
                if (!(activity instanceof MainActivity)) {
                    ActivityStackManager.getInstance().add(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                if (!(activity instanceof MainActivity)) {
                    ActivityStackManager.getInstance().remove(activity);
                }
            }
        });
    }
}
