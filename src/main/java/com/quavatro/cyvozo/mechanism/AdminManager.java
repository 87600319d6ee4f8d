package com.quavatro.cyvozo.mechanism;

/**
 * RoomAdmin under the name some screens use.
 */
public final class AdminManager {
    private AdminManager() {
    }

    public static RoomAdmin.State getAdminManager() {
        return RoomAdmin.getAdminManager();
    }
}
