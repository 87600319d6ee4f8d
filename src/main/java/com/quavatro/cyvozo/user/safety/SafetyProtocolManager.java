/*
 * Shows the user safety protocol web dialog until the current user accepts it, and keeps that
 * acceptance flag in the default Pickles store. show re-reads the flag, then either reports a
 * dialog that is already visible or builds one that loads HtmlUrl.URL_SECRET and shows it. The
 * dialog's agree button calls markShown, which writes the flag so later show calls return false.
 * dismiss closes the held dialog and drops it. The singleton holds one dialog reference and a
 * cached copy of the flag.
 */
package com.quavatro.cyvozo.user.safety;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.quavatro.cyvozo.business.audio.club.DialogUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.config.Pickles;
import com.quavatro.cyvozo.mechanism.network.HtmlUrl;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.safety.ui.UserSafetyProtocolDialog;

public class SafetyProtocolManager {
    private boolean isShown = false;
    private UserSafetyProtocolDialog safetyDialog = null;

    public static SafetyProtocolManager getInstance() {
        return SafetyHolder.INSTANCE;
    }

    private static class SafetyHolder {
        private static final SafetyProtocolManager INSTANCE = new SafetyProtocolManager();
    }

    private SafetyProtocolManager() {
        loadShownState();
    }

    /**
     * Returns true when a dialog is on screen after the call, and false when the activity is null
     * or this user has already accepted.
     */
    public boolean show(Activity activity, DialogInterface.OnDismissListener listener) {
        boolean isShow = false;
        if (activity == null) {
            log("showSafetyProtocol activity == null");
        } else {
            // Re-read on every call because the key depends on the uid at call time, so a user
            // switch after the singleton was built still finds the right flag.
            loadShownState();
            log("showSafetyProtocol mIsShow:" + isShown);
            if (!isShown) {
                // A visible dialog is reused rather than stacked; the listener passed in this call
                // is not attached to it.
                if (safetyDialog != null && safetyDialog.isShowing()) {
                    log("showSafetyProtocol dialog.isShowing()");
                    isShow = true;
                } else {
                    safetyDialog = new UserSafetyProtocolDialog(activity);
                    safetyDialog.loadParam(new WebKitParam(HtmlUrl.URL_SECRET.getUrl()));
                    safetyDialog.setOnDismissListener(listener);
                    DialogUtils.showDialogSafely(safetyDialog);
                    isShow = true;
                }
            }
        }
        return isShow;
    }

    public void dismiss(Activity activity) {
        // Exceptions from dismiss are logged and swallowed, and the reference is cleared either
        // way, so the next show builds a fresh dialog.
        if (safetyDialog != null) {
            try {
                safetyDialog.dismiss();
            } catch (Exception e) {
                IKLog.debug(e.getMessage());
            }

            safetyDialog = null;
        }
    }


    // the flag is stored per user id
    private void loadShownState() {
        // Default false: a user with no stored entry is shown the dialog.
        isShown = Pickles.getDefaultPickle().getBoolean("PICKLE_KEY_USER_SAFETY_PROTOCOL_IS_SHOW" + UserManager.getInstance().getUid(),
                false);
        log("mIsShow:" + isShown);
    }

    public void markShown() {
        isShown = true;
        Pickles.getDefaultPickle().putBoolean("PICKLE_KEY_USER_SAFETY_PROTOCOL_IS_SHOW" + UserManager.getInstance().getUid(),
                true);
        log("mIsShow:" + isShown);
    }

    private static final String TAG = "UserSafetyProtocol ";

    private void log(String log) {
        Log.d(TAG, log);
        IKLog.debug(TAG, log);
    }
}
