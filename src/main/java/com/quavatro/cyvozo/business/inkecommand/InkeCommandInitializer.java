/*
 * Hooks every activity's resume and destroy into the share-code flow when the app starts. The
 * resumed activity is recorded in ActivityTracker, and the clipboard is checked unless the
 * activity class carries RuntimeTypeMarker or the required permissions are missing.
 */
package com.quavatro.cyvozo.business.inkecommand;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.android.SimpleActivityLifecycleCallbacks;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;

public class InkeCommandInitializer extends AppModule {

    @Override
    public void onAppCreate(@NonNull Application context) {
        super.onAppCreate(context);
        context.registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared before the superclass call so the tracker does not keep a destroyed
                // activity of the same class.
                ActivityTracker.getInstance().clearActivity(activity);
                super.onActivityDestroyed(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                ActivityTracker.getInstance().setCurrentActivity(activity);
                boolean unSupportInkeCommand = activity.getClass().isAnnotationPresent(RuntimeTypeMarker.class);
                if (!unSupportInkeCommand && InkePermission.hasPermissions(PermissionHelper.REQUIRED_PERMISSIONS)) {
                    // Empty curLiveId and curFrom make the flow treat the activity as outside any
                    // room.
                    InkeCommand.handleInkeCommand(activity, "", "");
                }
            }
        });
    }


}
