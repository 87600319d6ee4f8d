package com.quavatro.cyvozo.business.superadmin.model;

/**
 * The last known super-admin state of the current user, read by the home feed's items.
 */
public final class SuperAdminHelper {
    private static volatile boolean isSuperAdmin;

    private SuperAdminHelper() {
    }

    public static boolean isSuperAdminEnabled() {
        return isSuperAdmin;
    }

    public static void setIsSuperAdmin(boolean superAdmin) {
        isSuperAdmin = superAdmin;
    }
}
