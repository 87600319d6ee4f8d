/*
 * Holds one lazily built CommonParams snapshot of channel, device, user and network values shared
 * by HTTP requests. refreshAll fills every field it knows. refreshPageTag, refreshUser and
 * refreshNetwork overwrite only their own subset, and each falls back to refreshAll first when
 * nothing is built yet. The getters render the snapshot as a string, HttpParams or map, building
 * it on first use. Every refresh and getter that touches the snapshot locks the single instance,
 * so no reader sees one refresh half done.
 */
package com.quavatro.cyvozo.mechanism.http;

import android.net.wifi.WifiInfo;
import android.os.Build;
import android.provider.Settings;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.text.CharSequenceUtils;
import com.quavatro.cyvozo.common.audio.Md5Utils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;
import com.quavatro.cyvozo.mechanism.smid.SmidManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class HttpParamsManager {
    /**
     * Null until the first refresh or getter; after that the same object is mutated in place and
     * never replaced.
     */
    private CommonParams params;
    private final int maxRetries = 8;

    private HttpParamsManager() {
    }

    public static HttpParamsManager getInstance() {
        return SingletonHolder.instance;
    }

    public synchronized void refreshAll() {
        System.currentTimeMillis();
        if (this.params == null) {
            this.params = new CommonParams();
        }
        String androidId = Settings.Secure.getString(AppContexts.getAppContext().getContentResolver(), "android_id");
        this.params.locale = ChannelConfig.getLicenceId();
        this.params.clientVersion = ChannelConfig.getClientVersion();
        this.params.channelCode = ChannelConfig.getChannelCode();
        this.params.userAgent = getUserAgent();
        this.params.deviceId = AppConfig.deviceId;
        this.params.imsi = AppConfig.imsi;
        this.params.imei = AppConfig.imei;
        this.params.icc = AppConfig.icc;
        this.params.sdkVersion = SDKToolkit.Version();
        this.params.appId = androidId;
        // SDK_INT 28, for example, gives "android_28".
        this.params.osVersion = "android_" + Integer.toString(Build.VERSION.SDK_INT);
        this.params.protocol = "8";
        this.params.cpu = AppConfig.cpu;
        this.params.ram = String.valueOf(AppConfig.ram);
        this.params.smid = getPageTag();
        // Concatenation turns the int uid into text, so uid 12345 becomes "12345".
        this.params.userId = "" + getUserId();
        this.params.sessionId = getUserToken();
        this.params.connType = Network.getNetworkTypeName(AppConfig.connType);
        this.params.mtid = getWifiId();
        this.params.mtxid = getWifiBssid();
        this.params.logId = ServiceInfoManager.getInstance().getServiceInfo();
        onRefreshed();
        System.currentTimeMillis();
    }

    /**
     * These partial refreshes are synchronized. They fall back to a full refresh when nothing
     * is built yet, then overwrite only their own fields.
     */
    public synchronized void refreshPageTag() {
        System.currentTimeMillis();
        if (this.params == null) {
            refreshAll();
        }
        this.params.smid = getPageTag();
        onRefreshed();
    }

    public synchronized void refreshUser() {
        System.currentTimeMillis();
        if (this.params == null) {
            refreshAll();
        }
        this.params.userId = "" + getUserId();
        this.params.sessionId = getUserToken();
        onRefreshed();
    }

    /**
     * After the device's smid or the login changes: the smid and the user's session fields.
     */
    public void refreshSessionInfo() {
        // The two locks are taken one after the other, so a reader running between them can see
        // the new smid with the old user fields.
        refreshPageTag();
        refreshUser();
    }

    public synchronized void refreshNetwork() {
        System.currentTimeMillis();
        if (this.params == null) {
            refreshAll();
        }
        this.params.connType = Network.getNetworkTypeName(AppConfig.connType);
        this.params.mtid = getWifiId();
        this.params.mtxid = getWifiBssid();
        onRefreshed();
    }

    /**
     * Does nothing here. It is called at the end of each refresh, so a partial refresh that first
     * falls back to refreshAll calls it twice.
     */
    public void onRefreshed() {
    }

    /**
     * Builds the snapshot on first use, so the first caller pays for a full refresh while holding
     * the lock.
     */
    public synchronized String getParamsString() {
        if (this.params == null) {
            refreshAll();
        }
        return this.params.toString();
    }

    /**
     * The common params as a query string, under the name some callers use.
     */
    public String getParamsText() {
        return getParamsString();
    }

    public synchronized HttpParams getHttpParams() {
        if (this.params == null) {
            refreshAll();
        }
        return this.params.toHttpParams();
    }

    public synchronized Map<String, String> getHeaders() {
        if (this.params == null) {
            refreshAll();
        }
        return this.params.toMap();
    }

    /**
     * Delegates to getHeaderMap, which returns the same content as getHeaders.
     */
    public Map<String, String> getHeadersMap() {
        return getHeaderMap();
    }

    public synchronized Map<String, String> getHeaderMap() {
        if (this.params == null) {
            refreshAll();
        }
        return this.params.toMap();
    }

    /**
     * Strips every space from AppConfig.ua, so "Mozilla/5.0 (Linux" becomes "Mozilla/5.0(Linux".
     * If reading or replacing throws, for example because ua is null, the error is logged and an
     * empty string is returned.
     */
    public String getUserAgent() {
        String userAgent = "";
        try {
            userAgent = AppConfig.ua.replace(" ", "");
        } catch (Exception e) {
            IKLog.error("getUa Error");
        }
        return userAgent;
    }

    private int getUserId() {
        return UserManager.getInstance().getUid();
    }

    private String getUserToken() {
        return UserManager.getInstance().getSession();
    }

    private String getPageTag() {
        return SmidManager.getInstance().resolveSmid();
    }

    /**
     * This getter and getWifiBssid each query the WifiManager on their own, so one network refresh
     * reads the connection twice.
     */
    private String getWifiId() {
        String ret = "";
        String[] wifis = getWifiInfo();
        // Index 0 holds the MD5 of the SSID, and index 1 holds the BSSID.
        if (wifis != null && wifis.length >= 2) {
            ret = wifis[0];
        }
        return ret;
    }

    private String getWifiBssid() {
        String ret = "";
        String[] wifis = getWifiInfo();
        if (wifis != null && wifis.length >= 2) {
            ret = wifis[1];
        }
        return ret;
    }

    /**
     * Returns a two-element array: the MD5 of the SSID, then the BSSID without colons. Any part
     * that is missing or blank is an empty string. Any Throwable is printed and reported through
     * CrashReport, and whatever was computed before it is still returned.
     */
    private static String[] getWifiInfo() {
        String mtid = "";
        String mtxid = "";
        try {
            WifiInfo wifiInfo = AppContexts.getWifiManager().getConnectionInfo();
            if (wifiInfo == null) {
                return new String[]{mtid, mtxid};
            }
            String ssid = wifiInfo.getSSID();
            String bssid = wifiInfo.getBSSID();
            if (!CharSequenceUtils.isBlank((CharSequence) ssid)) {
                // The SSID is hashed exactly as the platform returns it, including any surrounding
                // quotes, and uses the default charset.
                mtid = Md5Utils.md5OfBytes(ssid.getBytes());
            }
            // The BSSID is kept only if it is non-blank and contains a colon, so "a1:b2" becomes
            // "a1b2".
            if (!(CharSequenceUtils.isBlank((CharSequence) bssid) || !bssid.contains(":"))) {
                mtxid = bssid.replaceAll(":", "");
            }
            return new String[]{mtid, mtxid};
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            return new String[]{mtid, mtxid};
        }
    }

    /**
     * The instance is created the first time getInstance touches this holder class, and JVM class
     * initialisation ensures it is constructed only once.
     */
    private static class SingletonHolder {
        private static final HttpParamsManager instance = new HttpParamsManager();
    }
}
