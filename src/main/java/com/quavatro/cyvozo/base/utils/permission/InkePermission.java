package com.quavatro.cyvozo.base.utils.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.quavatro.cyvozo.base.utils.AppContexts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: checks against the app context, requests from an activity or fragment
 * (after a rationale dialog where the system asks for one), and splits a request's result into
 * the granted and denied lists for the hosts that implement PermissionCallbacks.
 */
public final class InkePermission {

	public interface PermissionCallbacks {
		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	private InkePermission() {
	}

	public static boolean hasPermission(String permission) {
		return hasPermissions(permission);
	}

	public static boolean isGranted(String... permissions) {
		return hasPermissions(permissions);
	}

	public static boolean hasPermissions(String... permissions) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null) {
			return true;
		}
		Context context = AppContexts.getAppContext();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks for the permissions that host (an Activity, a support Fragment or a Context wrapping an
	 * Activity) lacks. When all are held already, the host's callbacks hear so at once.
	 */
	public static void requestPermissions(final Object host, String rationale, final int requestCode, final String... permissions) {
		if (hasPermissions(permissions)) {
			int[] grants = new int[permissions.length];
			Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
			onRequestPermissionsResult(requestCode, permissions, grants, host);
			return;
		}
		final Activity activity = activityOf(host);
		if (activity == null) {
			return;
		}
		boolean showRationale = false;
		for (String permission : permissions) {
			showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
		}
		if (showRationale && rationale != null && rationale.length() > 0) {
			new AlertDialog.Builder(activity)
					.setMessage(rationale)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							execute(host, activity, requestCode, permissions);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (host instanceof PermissionCallbacks) {
								((PermissionCallbacks) host).onPermissionsDenied(requestCode, Arrays.asList(permissions));
							}
						}
					})
					.show();
		} else {
			execute(host, activity, requestCode, permissions);
		}
	}

	private static void execute(Object host, Activity activity, int requestCode, String... permissions) {
		if (host instanceof Fragment) {
			((Fragment) host).requestPermissions(permissions, requestCode);
		} else {
			ActivityCompat.requestPermissions(activity, permissions, requestCode);
		}
	}

	private static Activity activityOf(Object host) {
		if (host instanceof Fragment) {
			return ((Fragment) host).getActivity();
		}
		Object current = host;
		while (current instanceof ContextWrapper) {
			if (current instanceof Activity) {
				return (Activity) current;
			}
			current = ((ContextWrapper) current).getBaseContext();
		}
		return null;
	}

	/**
	 * Splits the result into granted and denied permissions and tells each receiver that
	 * implements PermissionCallbacks: granted first, then denied, each only when not empty.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
		List<String> granted = new ArrayList<>();
		List<String> denied = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(permissions[i]);
			} else {
				denied.add(permissions[i]);
			}
		}
		for (Object receiver : receivers) {
			if (!(receiver instanceof PermissionCallbacks)) {
				continue;
			}
			PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
			if (!granted.isEmpty()) {
				callbacks.onPermissionsGranted(requestCode, granted);
			}
			if (!denied.isEmpty()) {
				callbacks.onPermissionsDenied(requestCode, denied);
			}
		}
	}

	public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
		onRequestPermissionsResult(requestCode, permissions, grantResults, receivers);
	}
}
