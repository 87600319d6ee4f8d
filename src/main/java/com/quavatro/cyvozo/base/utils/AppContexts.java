/*
 * Holds two process-wide static references that outside code sets: a Context through setAppContext
 * and an Application through setApplication. Most helpers read the Context field to reach
 * resources, strings, system services, package data, display metrics and a cached debuggable flag,
 * while only getApplication reads the Application field. setAppContext must run before these
 * helpers; until then getAppContext returns null and the helpers that dereference it throw
 * NullPointerException.
 */
package com.quavatro.cyvozo.base.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;

public final class AppContexts {
	/**
	 * Holds the Context given to setAppContext, despite the field's name.
	 */
	@SuppressLint("StaticFieldLeak")
	private volatile static Context application;

	/**
	 * Holds the Application given to setApplication; only getApplication reads it.
	 */
	@SuppressLint("StaticFieldLeak")
	private volatile static Application appContext;

	public static void setAppContext(Context appContext) {
		application = appContext;
	}

	public static void setApplication(Application application) {
		appContext = application;
	}

	/**
	 * The NonNull annotation is not checked, and null is returned before setAppContext is called.
	 */
	@NonNull
	public static Context getAppContext() {
		return application;
	}

	@NonNull
	public static Application getApplication() {
		return appContext;
	}

	public static String getPackageName() {
		return application.getPackageName();
	}

	@NonNull
	public static Resources getResources() {
		return application.getResources();
	}

	public static WindowManager getWindowManager() {
		return ((WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE));
	}

	public static ActivityManager getActivityManager() {
		return ((ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE));
	}

	public static NotificationManager getNotificationManager() {
		return ((NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	public static ConnectivityManager getConnectivityManager() {
		return ((ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	@SuppressLint("WifiManagerLeak")
	public static WifiManager getWifiManager() {
		return ((WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE));
	}

	public static PackageManager getPackageManager() {
		return getAppContext().getPackageManager();
	}

	/**
	 * formatArgs fill the format specifiers of the string resource, as Resources.getString(int,
	 * Object...) does.
	 */
	public static String getString(@StringRes int resID, Object... formatArgs) {
		return AppContexts.getAppContext().getResources().getString(resID, formatArgs);
	}

	public static String getString(@StringRes int resID) {
		return AppContexts.getAppContext().getResources().getString(resID);
	}

	/**
	 * getString3, getString4, getFormattedString and the methods ending in 2 delegate unchanged to
	 * the base versions. A getString4 call with no arguments resolves to the one-argument
	 * overload.
	 */
	public static String getString3(@StringRes int resID, Object... formatArgs) {
		return getString(resID, formatArgs);
	}

	public static String getString4(@StringRes int resID) {
		return getString(resID);
	}

	public static String getString4(@StringRes int resID, Object... formatArgs) {
		return getString(resID, formatArgs);
	}

	public static String getFormattedString(@StringRes int resID, Object... formatArgs) {
		return getString(resID, formatArgs);
	}

	@NonNull
	public static Resources getResources2() {
		return getResources();
	}

	public static PackageManager getPackageManager2() {
		return getPackageManager();
	}

	public static DisplayMetrics getDisplayMetrics2() {
		return getDisplayMetrics();
	}

	public static ApplicationInfo getApplicationInfo() {
		return application.getApplicationInfo();
	}

	/**
	 * The FLAG_DEBUGGABLE bit test is wrapped in Suppliers.memoize, so its result is cached, and
	 * synchronizedSupplier serialises concurrent first calls. The first call needs setAppContext
	 * to have run, because getApplicationInfo dereferences the stored Context.
	 */
	private static final Supplier<Boolean> debuggableSupplier = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<Boolean>() {
		@Override
		public Boolean get() {
			ApplicationInfo applicationInfo = AppContexts.getApplicationInfo();
			return applicationInfo != null && ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
	}));
	/**
	 * Private and only read here, so isDebuggable returns the cached flag. The && short-circuits,
	 * so a false value would skip the supplier.
	 */
	private volatile static boolean debugCheckEnabled = true;

	public static boolean isDebuggable() {
		return debugCheckEnabled && debuggableSupplier.get();
	}

	public static DisplayMetrics getDisplayMetrics() {
		return getAppContext().getResources().getDisplayMetrics();
	}
}
