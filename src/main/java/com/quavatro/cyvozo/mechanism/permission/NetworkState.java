/*
 * Gives screens permission sets, start-up checks, denial texts and the settings dialog, all
 * resting on PermissionHelper. Each set here is the same array object as a PermissionHelper set,
 * and each method calls straight through to PermissionHelper or reads a string resource.
 */
package com.quavatro.cyvozo.mechanism.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;

/**
 * PermissionHelper under the name some screens use, with the sets they ask for.
 */
public class NetworkState extends PermissionHelper {

    /** What the launcher needs before the app goes on. */
    public static final String[] START_PERMISSIONS = BASE_PERMISSIONS;
    /** What a screen needs before it resumes its view (CyvoZoBaseActivity.onResume): the start's set. */
    public static final String[] PERMISSIONS = START_PERMISSIONS;
    /**
     * These names share PermissionHelper's arrays rather than copying them, so an element written
     * through one name shows through every other.
     */
    public static final String[] CAMERA_PERMISSIONS = CAMERA_PERMISSION;
    public static final String[] AUDIO_PERMISSION = RECORD_AUDIO;
    public static final String[] RECORD_AUDIO_PERMISSIONS = RECORD_AUDIO;
    /**
     * A single permission name rather than an array, for calls that take one.
     */
    public static final String recordPermission = Manifest.permission.RECORD_AUDIO;
    public static final String[] LINK_PERMISSIONS = LIVE_PERMISSIONS;

    protected NetworkState() {
    }

    /**
     * Checks against the application context, so no activity is needed; true only when every start
     * permission is granted.
     */
    public static boolean hasStartPermissions() {
        return hasPermissions(ResourceUtils.getAppContext(), START_PERMISSIONS);
    }

    public static String getPermissionTip(Context context) {
        return context.getString(R.string.permission_start_denied_tip);
    }

    /**
     * Returns the same live-denied text as getLiveDeniedTip.
     */
    public static String getPermissionRationale(Context context) {
        return context.getString(R.string.permission_live_denied_tip);
    }

    public static String getCameraDeniedTip(Context context) {
        return context.getString(R.string.permission_camera_denied_tip);
    }

    public static String getRecordAudioDeniedTip(Context context) {
        return context.getString(R.string.permission_audio_denied_tip);
    }

    /**
     * Returns null when the activity is null or finishing, as showDeniedDialog does.
     */
    public static AlertDialog showPermissionSettingDialog(Activity activity, String message, String cancelText, boolean finishOnCancel) {
        return showDeniedDialog(activity, message, cancelText, finishOnCancel);
    }
}
