package com.quavatro.cyvozo.business.room.adsvideo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Removes an ad dialog fragment by its tag, when it is there.
 */
public class AdsDialogHelper {

    public static void removeFragment(FragmentManager fragmentManager, String tag) {
        if (fragmentManager == null) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
