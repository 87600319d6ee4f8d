/*
 * Static store of the current live and the user's permission model for it. setPermission also
 * mirrors the manager state into RoomAdmin. The live's creator counts as both manager and creator,
 * but only once a permission model is set.
 */
package com.quavatro.cyvozo.business.audio.club;

import com.quavatro.cyvozo.business.audio.club.model.ClubPermissionModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.RoomAdmin;

public class ClubPermissions {
    private static ClubPermissionModel permission;
    private static LiveModel currentLive;
    public static String TAG = "ClubPermissionManager";

    public static void setPermission(LiveModel live, ClubPermissionModel model) {
        currentLive = live;
        permission = model;
        if(permission != null){
            ClubLogger.log(TAG, "setPermission::"+model.toString());
        }else{
            ClubLogger.log(TAG, "setPermission::null");
        }

        // Both RoomAdmin flags are set together from isManager, so they agree after this call.
        if (isManager()) {
            RoomAdmin.getAdminManager().setManager(true);
            RoomAdmin.getAdminManager().setManageEnabled(true);
        }else{
            RoomAdmin.getAdminManager().setManager(false);
            RoomAdmin.getAdminManager().setManageEnabled(false);
        }
    }

    /**
     * Leaves currentLive and the RoomAdmin flags unchanged. isManager and isCreator return false
     * until the next setPermission.
     */
    public static void clearPermission() {
        permission = null;
    }
    public static boolean isManager() {
        return permission == null ? false : (isLiveCreator() ? true : permission.isManager());
    }
    public static boolean isCreator() {
        return permission == null ? false : (isLiveCreator() ? true : permission.isCreator());
    }

    private static boolean isLiveCreator(){
        return currentLive == null ? false : currentLive.isCreator();
    }
}
