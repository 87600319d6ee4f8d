/*
 * Keeps the current club permission in a static field and answers role checks from it, each
 * returning false while none is set. setPermission also copies the manager role into the admin
 * manager, setting both the manager flag and kick rights.
 */
package com.quavatro.cyvozo.business.audio.club;

import com.quavatro.cyvozo.business.audio.club.model.ClubPermissionModel;
import com.quavatro.cyvozo.mechanism.ManagerProvider;

public class ClubPermissionManager {

    public static String TAG = "ClubPermissionManager";

    private static ClubPermissionModel permission;

    public static void setPermission(ClubPermissionModel p) {
        permission = p;
        if (p != null) {
            ClubLogger.log(TAG, "setPermission::" + p.toString());
        } else {
            ClubLogger.log(TAG, "setPermission::null");
        }
        // Runs after the assignment, so isManager reads the new value; a null permission revokes
        // both flags.
        if(isManager()){
            ManagerProvider.getAdminManager().setManager(true);
            ManagerProvider.getAdminManager().setCanKickPerson(true);
        }else{
            ManagerProvider.getAdminManager().setManager(false);
            ManagerProvider.getAdminManager().setCanKickPerson(false);
        }
    }

    public static void clear() {
        // Unlike setPermission, clear leaves the admin manager's flags as they were.
        permission = null;
    }

    public static boolean isManager() {
        return permission == null ? false : permission.isManager();
    }

    public static boolean isCreator() {
        return permission == null ? false : permission.isCreator();
    }

    public static boolean isOfflineHost() {
        return permission == null ? false : permission.isOfflineHost();
    }

}
