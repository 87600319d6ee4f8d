/*
 * Holds the permission sets that screens ask for, answers whether they are granted, and shows the
 * dialog that sends the user to the app's settings after a refusal. Checks go through
 * ContextCompat.checkSelfPermission, mostly against the application context from ResourceUtils;
 * the location checks add an app-ops query on top. Many public members are further names for one
 * set or one method: they are the same array object or simply call through, so changing the target
 * changes every alias. The class keeps no state beyond its constant arrays, and its protected
 * constructor leaves it to be used statically or through subclasses.
 */
package com.quavatro.cyvozo.mechanism.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The permission sets the screens ask for, checks of what is held, and the dialogs shown when a
 * permission is refused.
 */
public class PermissionHelper {

    /**
     * Index 0 is coarse and index 1 is fine; checkOp reads this array by that index, so the order
     * must stay.
     */
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    public static final String[] RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};
    public static final String[] AUDIO_PERMISSIONS = RECORD_AUDIO;
    public static final String[] CAMERA_PERMISSION = {Manifest.permission.CAMERA};
    public static final String[] PHONE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    public static final String[] PHOTO_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** Going live or linking a mic: camera and microphone. */
    public static final String[] LIVE_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    public static final String[] RECORD_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * These names share arrays with the sets above rather than copying them, so an element written
     * through one shows through every name.
     */
    public static final String[] SHORT_VIDEO_PERMISSIONS = RECORD_PERMISSIONS;
    public static final String[] REQUIRED_PERMISSIONS = LIVE_PERMISSIONS;
    public static final String[] PERMISSIONS = LIVE_PERMISSIONS;
    /** What the app asks for when it starts. */
    public static final String[] BASE_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] permissions = PHOTO_PERMISSIONS;
    public static final String[] cameraPermissions = RECORD_PERMISSIONS;
    public static final String[] locationPermissions = LOCATION_PERMISSIONS;
    public static final String[] requiredPermissions = RECORD_PERMISSIONS;

    protected PermissionHelper() {
    }

    // ---- what is held ----

    public static boolean hasPermissions(Context context, String... perms) {
        // Stops at the first permission not granted; an empty perms gives true, since the loop
        // never runs.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The ones of perms not held yet; an empty array when all are held.
     */
    public static String[] getDeniedPermissions(Context context, String... perms) {
        List<String> denied = new ArrayList<>();
        // Keeps the order of perms and any repeats, so a missing permission listed twice appears
        // twice.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                denied.add(perm);
            }
        }
        // Example: with phone state granted and storage not, BASE_PERMISSIONS gives a one-element
        // array holding WRITE_EXTERNAL_STORAGE.
        return denied.toArray(new String[0]);
    }

    public static String[] getMissingPermissions(Context context, String[] perms) {
        return getDeniedPermissions(context, perms);
    }

    public static boolean hasAppPermissions() {
        return hasPermissions(ResourceUtils.getAppContext(), BASE_PERMISSIONS);
    }

    public static boolean hasLocationPermission() {
        Context context = ResourceUtils.getAppContext();
        // Either coarse or fine is enough here, unlike hasPermissions, which needs every
        // permission.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationPermissionGranted() {
        return hasLocationPermission();
    }

    /**
     * On roms that keep their own permission switches, the app-ops answer counts too.
     */
    public static boolean hasRomLocationPermission() {
        // Tries coarse first and asks about fine only when coarse is not MODE_ALLOWED.
        return checkOp(0) == AppOpsManager.MODE_ALLOWED || checkOp(1) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasRecordPermissions() {
        return hasPermissions(ResourceUtils.getAppContext(), RECORD_PERMISSIONS);
    }

    public static boolean hasStoragePermission() {
        return hasPermissions(ResourceUtils.getAppContext(), STORAGE_PERMISSIONS);
    }

    /**
     * Whether the app may read and write the external storage.
     */
    public static boolean isGranted() {
        // Needs both the read and the write storage permission.
        return hasStoragePermission();
    }

    public static boolean isPermissionGranted() {
        // Makes the same check as hasRecordPermissions: camera, microphone and storage write.
        return hasPermissions(ResourceUtils.getAppContext(), RECORD_PERMISSIONS);
    }

    /**
     * The app-ops mode of location permission index (0 coarse, 1 fine): AppOpsManager.MODE_ALLOWED
     * (0) when allowed, MODE_IGNORED when the permission is not held.
     */
    public static int checkOp(int index) {
        Context context = ResourceUtils.getAppContext();
        // An index other than 0 or 1 throws ArrayIndexOutOfBoundsException here.
        String permission = LOCATION_PERMISSIONS[index];
        // Without the runtime grant, the app-ops mode is never consulted.
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return AppOpsManager.MODE_IGNORED;
        }
        // AppOpsManager.permissionToOp exists only from API 23, so older systems go straight to
        // MODE_ALLOWED once the grant passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String op = AppOpsManager.permissionToOp(permission);
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // When the permission has no app op or the service is missing, the grant alone decides
            // and MODE_ALLOWED is returned.
            if (op != null && appOps != null) {
                // Uses this process's uid and package. The mode returned can deny location even
                // though the runtime grant above passed, and hasRomLocationPermission counts only
                // MODE_ALLOWED.
                return appOps.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
            }
        }
        return AppOpsManager.MODE_ALLOWED;
    }

    /**
     * checkLocationOp, checkLocationPermission and checkPermissionState are further names for
     * checkOp, with the same index rule.
     */
    public static int checkLocationOp(int index) {
        return checkOp(index);
    }

    public static int checkLocationPermission(int index) {
        return checkOp(index);
    }

    public static int checkPermissionState(int index) {
        return checkOp(index);
    }

    // ---- when runtime permissions apply ----

    public static boolean isRuntimePermissionApi() {
        // API 23 is where permissions are granted at run time; below it they are granted at
        // install.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * This method and the four after it are further names for isRuntimePermissionApi.
     */
    public static boolean isRuntimePermissionMode() {
        return isRuntimePermissionApi();
    }

    public static boolean isRuntimePermissionSupported() {
        return isRuntimePermissionApi();
    }

    public static boolean needsRuntimePermission() {
        return isRuntimePermissionApi();
    }

    public static boolean isPermissionCheckNeeded() {
        return isRuntimePermissionApi();
    }

    public static boolean isPermissionCheckRequired() {
        return isRuntimePermissionApi();
    }

    /**
     * Xiaomi and Meizu keep their own permission switches under the system's.
     */
    public static boolean isCustomRom() {
        // Lower-cases Build.MANUFACTURER and searches for a substring, so any manufacturer name
        // containing either word matches.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        return manufacturer.contains("xiaomi") || manufacturer.contains("meizu");
    }

    /**
     * useRomPermissionCheck and useCustomPermissionCheck are further names for isCustomRom.
     */
    public static boolean useRomPermissionCheck() {
        return isCustomRom();
    }

    public static boolean useCustomPermissionCheck() {
        return isCustomRom();
    }

    public static boolean shouldShowRationale() {
        // True only on API 23 and above while neither location permission is held; below API 23 it
        // is always false.
        return isRuntimePermissionApi() && !hasLocationPermission();
    }

    // ---- asking ----

    public static void requestLocationPermission(Activity activity) {
        // Asks only for the location permissions that are still missing.
        String[] denied = getDeniedPermissions(activity, LOCATION_PERMISSIONS);
        // Before API 23, Activity.requestPermissions does not exist and nothing is asked.
        // Otherwise the answer comes back to the activity's onRequestPermissionsResult with
        // request code 100.
        if (denied.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(denied, 100);
        }
    }

    public static void openAppSettings(Context context) {
        // Opens the system details page for this package, where the user can switch permissions
        // on.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openPermissionSettings(Context context) {
        openAppSettings(context);
    }

    // ---- the texts ----

    public static String getLiveDeniedTip(Context context) {
        // getDeniedMessage and NetworkState.getPermissionRationale return this same live text.
        return context.getString(R.string.permission_live_denied_tip);
    }

    public static String getRecordDeniedTip(Context context) {
        // getRecordRationale and getRationale return this same record text.
        return context.getString(R.string.permission_record_denied_tip);
    }

    public static String getDeniedTip(Context context) {
        // Returns the audio text, the same one NetworkState.getRecordAudioDeniedTip gives.
        return context.getString(R.string.permission_audio_denied_tip);
    }

    public static String getDeniedMessage(Context context) {
        return context.getString(R.string.permission_live_denied_tip);
    }

    public static String getRecordRationale(Context context) {
        return context.getString(R.string.permission_record_denied_tip);
    }

    public static String getPhoneRationale(Context context) {
        return context.getString(R.string.permission_phone_denied_tip);
    }

    public static String getRationale(Context context) {
        return context.getString(R.string.permission_record_denied_tip);
    }

    // ---- the dialog: go to the settings, or cancel (and leave the screen when finishOnCancel) ----

    public static AlertDialog showDeniedDialog(final Activity activity, String message, String cancelText,
                                               final boolean finishOnCancel) {
        // Returns null without a dialog when there is no activity or it is finishing, so callers
        // must allow a null result.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // The dialog is not cancelable: the back key and outside taps do nothing, so the user must
        // press one of the two buttons.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.permission_go_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button opens settings; AlertDialog closes the dialog on the
                        // press, and the activity stays open.
                        openAppSettings(activity);
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // With finishOnCancel true the activity closes after the dialog; with
                        // false the user stays on the screen without the permission.
                        if (finishOnCancel) {
                            activity.finish();
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * showDialog, showPermissionDialog, showRationaleDialog and showSettingDialog all call
     * showDeniedDialog with the same arguments.
     */
    public static AlertDialog showDialog(Activity activity, String message, String cancelText, boolean finishOnCancel) {
        return showDeniedDialog(activity, message, cancelText, finishOnCancel);
    }

    public static AlertDialog showPermissionDialog(Activity activity, String message, String cancelText, boolean finishOnCancel) {
        return showDeniedDialog(activity, message, cancelText, finishOnCancel);
    }

    public static AlertDialog showRationaleDialog(Activity activity, String message, String cancelText, boolean finishOnCancel) {
        return showDeniedDialog(activity, message, cancelText, finishOnCancel);
    }

    public static AlertDialog showSettingDialog(Activity activity, String message, String cancelText, boolean finishOnCancel) {
        return showDeniedDialog(activity, message, cancelText, finishOnCancel);
    }
}
