package com.quavatro.cyvozo.business.superadmin.view;

/**
 * What a screen that shows super-admin tools is told.
 */
public interface SuperAdminViewContract {

    interface SuperAdminListener {
        /**
         * @param isSuperAdmin whether the current user is a super admin
         */
        void onSuperAdminResult(boolean isSuperAdmin);
    }
}
