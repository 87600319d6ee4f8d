package com.quavatro.cyvozo;

import android.app.Application;

/**
 * Entry points that the launcher calls once host config has arrived and once the start
 * permissions are granted. Each phase of ComponentManager runs at most once per process, so a
 * phase that InKeApplication already ran is not repeated.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    /** Attaches every component to the application's context. */
    public static void initWithContext(Application application) {
        ComponentManager.attachComponents(application);
    }

    /** Runs onAppCreate of every component. */
    public static void initWithApplication(Application application) {
        ComponentManager.createComponents(application);
    }

    /** Sends the start-permission notice to every component. */
    public static void initAfterPermission() {
        ComponentManager.grantPermissions();
    }
}
