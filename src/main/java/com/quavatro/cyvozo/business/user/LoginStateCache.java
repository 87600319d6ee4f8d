/*
 * Keeps a login flag that a UserManager watcher, added once when the class loads, sets on login
 * and clears on logout; the flag is seeded from UserManager after the watcher is added, and
 * isLoggedIn is true only when UserManager and the flag both agree.
 */
package com.quavatro.cyvozo.business.user;

import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.user.UserWatcherAdapter;

public class LoginStateCache {
    private static volatile boolean loggedIn;

    static {
        UserManager.getInstance().addWatcher(new UserWatcherAdapter() {
            @Override
            public void afterLogin() {
                super.afterLogin();
                loggedIn = true;
            }

            @Override
            public void afterLogout() {
                super.afterLogout();
                onLogout();
            }
        });

        loggedIn = UserManager.getInstance().isLoggedIn();
    }

    static void onLogout() {
        resetFlag();
    }

    public static boolean isLoggedIn() {
        return UserManager.getInstance().isLoggedIn() && loggedIn;
    }

    private static void resetFlag() {
        loggedIn = false;
    }
}
