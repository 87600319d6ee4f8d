package com.quavatro.cyvozo.newcontributor;

import com.quavatro.cyvozo.logger.IKLog;

/**
 * The contributor lists' log of what the user did there: clicks on the lists, on the privilege
 * entry and on the hide switch.
 */
public class ContributorLog {
    private static final String TAG = "Contributor";

    public static void log(String action, String detail) {
        IKLog.info("%s %s %s", TAG, action, detail);
    }

    public static void logClick(String target) {
        IKLog.info("%s click %s", TAG, target);
    }

    public static void trackPrivilegeClick() {
        IKLog.info("%s click privilege", TAG);
    }
}
