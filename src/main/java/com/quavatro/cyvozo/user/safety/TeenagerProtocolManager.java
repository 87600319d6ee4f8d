/*
 * Shows the teenager protocol prompt and remembers, through an EventCenter preference, whether the
 * user picked "not now". show reads that flag and skips the prompt once it is set, unless force is
 * passed. Otherwise it builds a TeenagerProtocolDialog from string resources and wires three
 * callbacks. Cancel stores the flag and closes the dialog. Confirm opens phone binding or
 * real-name certification depending on isBindPhone and leaves the dialog open. The link opens the
 * minor agreement page in a web activity. The singleton holds the last shown dialog so that
 * dismiss can close it.
 */
package com.quavatro.cyvozo.user.safety;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUtils;
import com.quavatro.cyvozo.base.utils.preference.EventCenter;
import com.quavatro.cyvozo.business.audio.club.DialogUtils;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.network.H5Url;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.safety.ui.TeenagerProtocolDialog;

public class TeenagerProtocolManager {
    private boolean isShown = false;
    public static boolean protocolShown = false;

    private Dialog teenagerDialog = null;

    public static TeenagerProtocolManager getInstance() {
        return TeenagerHolder.INSTANCE;
    }

    private static class TeenagerHolder {
        private static final TeenagerProtocolManager INSTANCE = new TeenagerProtocolManager();
    }

    private TeenagerProtocolManager() {
    }

    /**
     * Returns true when a dialog is visible afterwards, and false for a null activity or an
     * unforced call after the flag is set. Example: force true with the flag set still shows the
     * prompt, and the dialog hides its cancel button.
     */
    public boolean show(boolean isBindPhone, boolean force, Activity activity, DialogInterface.OnDismissListener listener) {
        boolean isShow = false;
        if (activity == null) {
            log("showTeenagerProtocol activity == null");
        } else {
            loadShownState(activity);
            log("showTeenagerProtocol mIsShow:" + isShown);
            if (force || !isShown) {
                // A dialog that is already visible is kept; the new listener and the isBindPhone
                // value are not applied to it.
                if (teenagerDialog != null && teenagerDialog.isShowing()) {
                    log("showTeenagerProtocol mDialog.isShowing()");
                    isShow = true;
                } else {
                    TeenagerProtocolDialog dialog = new TeenagerProtocolDialog(activity, force);
                    dialog.setContentText(activity.getResources().getString(R.string.teenager_protocol_tips_content));
                    dialog.setLinkText(activity.getResources().getString(R.string.teenager_protocol_tips_content_link));
                    dialog.setCancelText(activity.getResources().getString(R.string.teenager_protocol_not_now));
                    dialog.setConfirmText(activity.getResources().getString(R.string.teenager_protocol_now));
                    dialog.setOnBtnClickListener(new TeenagerProtocolDialog.ButtonClickListener() {
                        @Override
                        public void onCancel(TeenagerProtocolDialog dialog) {
                            // The key is built from the dialog's context, so its process name
                            // comes from that context; the flag is stored before the dialog
                            // closes.
                            markShown(dialog.getContext());
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(TeenagerProtocolDialog dialog) {
                            // isBindPhone is captured from this show call. Confirm neither stores
                            // the flag nor closes the dialog, so it stays open after the target
                            // screen is launched.
                            if (isBindPhone) {
                                ServiceCenter.resolve(LoginService.class).bindAccount(dialog.getContext(), "CREATE_ROOM_PHONE_BIND");
                            } else {
                                DMGT.openRealNameCertificate(dialog.getContext());
                            }

                        }
                    });

                    dialog.setOnLinkClickListener(v -> {
                        WebKitParam webKitParam = new WebKitParam(H5Url.MINOR_AGREEMENT.getUrl());
                        InKeWebActivity.openLink(v.getContext(), webKitParam);
                    });
                    dialog.setOnDismissListener(listener);

                    // Stored in the field before showing, so a later show call or dismiss finds
                    // this dialog.
                    teenagerDialog = dialog;
                    DialogUtils.showDialogSafely(teenagerDialog);
                    isShow = true;
                }
            }
        }

        return isShow;
    }


    public void dismiss() {
        // Exceptions from dismiss are logged and swallowed, and the reference is always cleared.
        if (teenagerDialog != null) {
            try {
                teenagerDialog.dismiss();
            } catch (Exception e) {
                IKLog.debug(e.getMessage());
            }

            teenagerDialog = null;
        }
    }

    private void loadShownState(Context context) {
        // Default false: until "not now" is chosen, every show call can display the prompt.
        isShown = EventCenter.getPreference(buildSpKey(context), false).get();
        log("mIsShow:" + isShown);
    }

    /**
     * Public so other callers can set the flag too; the cancel callback in show uses it.
     */
    public void markShown(Context context) {
        isShown = true;
        EventCenter.getPreference(buildSpKey(context), false).set(isShown);
        log("mIsShow:" + isShown);
    }

    // key is scoped to the user id and the process
    private String buildSpKey(Context context) {
        return "sp_adult_verify_mark" + UserManager.getInstance().getUid() + AndroidUtils.getProcessName(context);
    }

    private static final String TAG = "UserSafetyProtocol";

    private void log(String log) {
        Log.d(TAG, log);
        IKLog.debug(TAG, log);
    }

}
