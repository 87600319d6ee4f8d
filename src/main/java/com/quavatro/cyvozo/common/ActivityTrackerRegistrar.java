/*
 * Keeps PageStack in step with activity lifetimes by pushing each activity when it is created and
 * popping it when it is destroyed. MainActivity is excluded in both callbacks, so it never enters
 * the stack.
 */
package com.quavatro.cyvozo.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quavatro.cyvozo.base.utils.android.ActivityLifecycleCallbacksAdapter;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.mechanism.pagestack.PageStack;

public class ActivityTrackerRegistrar {

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                // This check matches the one in onActivityDestroyed, so each push is paired with a
                // pop of the same activity.
                if (!(activity instanceof MainActivity)) {
                    PageStack.getInstance().push(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                if (!(activity instanceof MainActivity)) {
                    PageStack.getInstance().pop(activity);
                }
            }
        });
    }
}
