package com.quavatro.cyvozo.mechanism.config;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.quavatro.cyvozo.base.utils.ResourceUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's device and environment values: read from the device when first used (the app's
 * context must be set by then, or the device values stay empty), and kept up to date by the parts
 * that watch them (InkeReceiver the network state, Network the network type, the device id
 * managers the smid).
 */
public class AppConfig {

    /** Network type codes of Network.detectNetworkType. */
    public static final int NETWORK_NONE = 1;
    public static final int NETWORK_2G = 4;
    public static final int NETWORK_WIFI = 6;

    /** Set once the main screen has started; screens opened from outside start the app first. */
    public static final StartupFlag startupFlag = new StartupFlag();
    public static final StartupFlag launched = startupFlag;
    public static final StartupFlag setting = startupFlag;

    public static volatile boolean isExiting = false;
    public static volatile boolean isEmulator = false;

    public static final Context appContext = ResourceUtils.getAppContext();

    public static final String devName = Build.MODEL;
    public static final String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
    public static final String cpu = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    /** Total memory in megabytes. */
    public static final long ram = readTotalRamMb();
    public static final String userAgent = String.valueOf(System.getProperty("http.agent"));
    public static final String ua = Build.MANUFACTURER + "-" + Build.MODEL;
    public static final String deviceId = readAndroidId();
    /** The id the statistics SDKs are given for this device. */
    public static final String deviceUniqueId = deviceId;
    public static String imei = "";
    public static String imsi = "";
    public static String icc = "";
    public static volatile String smid = "";
    public static String key = "";
    public static Object configValue;
    public static Object appHelper;

    /** Network.detectNetworkType codes: the last one found, and the one at the last change broadcast. */
    public static volatile int networkType = NETWORK_NONE;
    public static volatile int networkState = NETWORK_NONE;
    public static volatile int connType = NETWORK_NONE;
    public static volatile int slowNetworkType = NETWORK_NONE;
    public static boolean useExtraInfoApn = false;

    public static final String appVersion = ChannelConfig.getClientVersion();
    public static final String appChannel = ChannelConfig.getChannelCode();
    public static final String appSource = ChannelConfig.getAdCode();
    public static final String appBuild = String.valueOf(readPackageInfo() == null ? 0 : readPackageInfo().versionCode);
    public static final String appFlavor = ChannelConfig.isTestServer() ? "test" : "public";

    protected AppConfig() {
    }

    public static String getAppChannel() {
        return ChannelConfig.getChannelCode();
    }

    public static String getChannel() {
        return ChannelConfig.getChannelCode();
    }

    public static String getAppKey() {
        return ChannelConfig.getLicenceId();
    }

    public static boolean isTestEnv() {
        return ChannelConfig.isTestServer();
    }

    public static boolean isTestEnvironment() {
        return isTestEnv();
    }

    public static boolean isTestMode() {
        return isTestEnv();
    }

    public static boolean isPublicEnv() {
        return !isTestEnv();
    }

    /**
     * What the app adds to its web views' user agent so that pages know they run inside it.
     */
    public static String getUserAgentSuffix() {
        return "Cyvozo/" + getVersionName() + " (" + getAppChannel() + ")";
    }

    public static String getVersionName() {
        PackageInfo info = readPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo readPackageInfo() {
        Context context = ResourceUtils.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    private static String readAndroidId() {
        Context context = ResourceUtils.getAppContext();
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    private static long readTotalRamMb() {
        Context context = ResourceUtils.getAppContext();
        ActivityManager manager = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return 0;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem / (1024 * 1024);
    }

    public static class StartupFlag extends AtomicBoolean {
        public boolean getValue() {
            return get();
        }
    }
}
