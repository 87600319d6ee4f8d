/*
 * Lazily caches the AdminManagerImpl singleton in a volatile field with double-checked locking, so
 * getInstance is not called again once it has returned a non-null value.
 */
package com.quavatro.cyvozo.mechanism;

import com.quavatro.cyvozo.business.room.model.AdminManagerImpl;
import com.quavatro.cyvozo.business.room.model.manager.AdminManager;

public class AdminManagerHolder {
    private static volatile AdminManagerImpl adminManager = null;

    public static AdminManager getAdminManager() {
        if (adminManager == null) {
            synchronized (AdminManagerHolder.class) {
                if (adminManager == null) {
                    adminManager = AdminManagerImpl.getInstance();
                }
            }
        }
        return adminManager;
    }
}
