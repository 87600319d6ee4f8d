/*
 * Reads the login user group from preferences, storing a default of 1 the first time none is set.
 */
package com.quavatro.cyvozo.business.login.ui.dialog;

import android.app.Dialog;

import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;

public class LoginDialog extends Dialog {



    public static int getLoginGroup() {
        int group=PreferenceManager.getInstance().getInt("LOGIN_DIALOG_USERGROUP",0);
        // A stored 0 counts as unset, so it is overwritten; save runs once, on first use.
        if (group==0){
            group=defaultLoginGroup();
            PreferenceManager.getInstance().putInt("LOGIN_DIALOG_USERGROUP",group);
            PreferenceManager.getInstance().save();
        }
        return group;
    }

    private static int defaultLoginGroup() {
        return 1;
    }


    protected LoginDialog() {
        super(null);
    }
}
