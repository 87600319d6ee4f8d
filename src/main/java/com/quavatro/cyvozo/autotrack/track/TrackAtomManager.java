/*
 * Collects the device, network and app parameters attached to tracking data and returns them as an
 * ordered string map. init must run first with a Context. It caches values such as the Android ID,
 * the manufacturer-and-model string, the telephony identifiers and the OS level until init runs
 * again. getAtomMap instead rereads config fields and recomputes source_info, the connection label
 * and the Wi-Fi values on every call. Config values come from AutoTrackManager's AutoTrackConfig,
 * and page data comes from its BehaviorMonitor. genImsi, genImei, genIccid, getWifiState and
 * getNetType catch their exceptions and fall back to empty or default values.
 */
package com.quavatro.cyvozo.autotrack.track;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.quavatro.cyvozo.autotrack.AutoTrackConfig;
import com.quavatro.cyvozo.autotrack.AutoTrackManager;
import com.quavatro.cyvozo.autotrack.monitor.api.BehaviorMonitor;
import com.quavatro.cyvozo.autotrack.monitor.model.PageModel;
import com.quavatro.cyvozo.autotrack.utils.AndroidVersion;
import com.quavatro.cyvozo.autotrack.utils.AutoTrackLogger;
import com.quavatro.cyvozo.autotrack.utils.AutoTrackMd5Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackAtomManager {

    /**
     * Created when the class loads; all callers share this one instance and its cached fields.
     */
    private static final TrackAtomManager ourInstance = new TrackAtomManager();
    /**
     * Set by init. getNetWorkType and mobileNetworkType use it without a null check, so init must
     * come first.
     */
    private Context mContext;

    private String aid = "";
    private String cv = "";
    private String lc = "";
    private String uid = "";
    private String source_info = "";
    private String ua = "";
    private String devi = "";
    private String imsi = "";
    private String imei = "";
    private String icc = "";
    private String conn = "";
    private String osversion = "";
    private String mtid = "";          // md5 of wifi SSID
    private String mtxid = "";         // wifi BSSID without ':'
    private String cc = "";
    private String smid = "";
    /**
     * Sequence number stamped on each atom map. It starts at 0 for the process and is incremented
     * under the getAtomMap lock.
     */
    private volatile int seq = 0;

    public static TrackAtomManager getInstance() {
        return ourInstance;
    }

    /**
     * Returns the value taken from the config during init, not the config's current value.
     */
    public String getCv() {
        return cv;
    }

    /**
     * Like getCv, this reflects init time, while getAtomMap reads uid from the current config.
     */
    public String getUid() {
        return uid;
    }

    private TrackAtomManager() {

    }

    /**
     * 获取最新的原子参数列表
     *
     * @return
     */
    public synchronized LinkedHashMap<String, String> getAtomMap() {

        // Insertion order fixes the key order of the result: config keys first, then source_info
        // and the device fields, then seq, then extras.
        LinkedHashMap<String, String> atomMap = new LinkedHashMap<>();

        AutoTrackConfig autoTrackConfig = AutoTrackManager.getInstance().getAutoTrackConfig();
        // Without a config the six config keys are still present with empty values, so the key set
        // is the same either way.
        if (null != autoTrackConfig) {
            atomMap.put("cv", autoTrackConfig.cv);
            atomMap.put("lc", autoTrackConfig.lc);
            atomMap.put("uid", autoTrackConfig.uid);
            atomMap.put("cc", autoTrackConfig.cc);
            atomMap.put("devi", autoTrackConfig.devi);
            atomMap.put("smid", autoTrackConfig.smid);
        } else {
            atomMap.put("cv", "");
            atomMap.put("lc", "");
            atomMap.put("uid", "");
            atomMap.put("cc", "");
            atomMap.put("devi", "");
            atomMap.put("smid", "");
        }

        atomMap.put("source_info", getSourceInfo());
        atomMap.put("aid", aid);
        atomMap.put("ua", ua);
        atomMap.put("imsi", imsi);
        atomMap.put("imei", imei);
        atomMap.put("icc", icc);
        // conn, mtid and mtxid are recomputed here rather than taken from the fields cached in
        // init, so a network change shows up in the next map.
        atomMap.put("conn", getNetWorkName());
        atomMap.put("osversion", osversion);
        atomMap.put("mtid", getWifiMtid());
        atomMap.put("mtxid", getWifiMtxid());
        // Post-increment: the first map carries "0", the next "1", and so on. The synchronized
        // method keeps two callers from getting the same number.
        atomMap.put("seq", String.valueOf(seq++));


        // Extras are put last, so an extra whose key matches a built-in one, such as "conn",
        // replaces that value while keeping the key's original position.
        HashMap<String, String> extras = autoTrackConfig != null ? autoTrackConfig.extras : null;
        if (extras != null) {
            Iterator<String> iterator = extras.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = extras.get(key);
                atomMap.put(key, value);
            }
        }
        return atomMap;
    }

    /**
     * Call this after the config is set in AutoTrackManager, because a missing config leaves cv,
     * lc, uid, smid and devi empty here.
     */
    public void init(Context mContext) {
        AutoTrackLogger.i("AutoTrack TrackAtomManager init");
        this.mContext = mContext;

        aid = Settings.Secure.getString(this.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        AutoTrackConfig autoTrackConfig = AutoTrackManager.getInstance().getAutoTrackConfig();
        if (autoTrackConfig != null) {
            cv = autoTrackConfig.cv;
            lc = autoTrackConfig.lc;
            uid = autoTrackConfig.uid;
            smid = autoTrackConfig.smid;
            devi = autoTrackConfig.devi;
        } else {
            cv = "";
            lc = "";
            uid = "";
            smid = "";
            devi = "";
        }

        source_info = getSourceInfo();

        // Manufacturer and model are joined with all spaces removed, so "Acme" and "X 10" give
        // "AcmeX10".
        ua = (Build.MANUFACTURER + Build.MODEL).replace(" ", "");
        imsi = genImsi();
        imei = genImei();
        icc = genIccid();
        conn = getNetWorkName();
        // Stores the SDK level as text, so API 30 gives "android_30".
        osversion = "android_" + Integer.toString(Build.VERSION.SDK_INT);
        mtid = getWifiMtid();
        mtxid = getWifiMtxid();
    }

    /**
     * 获取source_info
     *
     * @return
     */
    public String getSourceInfo() {

        // Builds a JSON object of app and user credentials from the config plus the current page
        // name and start time, then Base64-encodes its text. Returns "" without a config. With no
        // monitor or no page, the page is "unknown" and the time is "0". A JSONException leaves
        // source_info empty before encoding.
        String source_info = "";
        AutoTrackConfig autoTrackConfig = AutoTrackManager.getInstance().getAutoTrackConfig();
        if (null == autoTrackConfig) {
            return source_info;
        }

        JSONObject object = new JSONObject();
        try {
            object.put("appid", autoTrackConfig.appid);
            object.put("uid", autoTrackConfig.uid);
            object.put("appToken", autoTrackConfig.appToken);
            object.put("userToken", autoTrackConfig.userToken);

            BehaviorMonitor behaviorMonitor = AutoTrackManager.getInstance().getBehaviorMonitor();
            if (behaviorMonitor != null) {
                PageModel pageModel = behaviorMonitor.getPageInfo();
                if (pageModel != null) {
                    object.put("page", pageModel.pageName);
                    // startTime is sent as a decimal string.
                    object.put("time", String.valueOf(pageModel.startTime));
                } else {
                    object.put("page", "unknown");
                    object.put("time", "0");
                }
            } else {
                object.put("page", "unknown");
                object.put("time", "0");
            }
            source_info = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AutoTrackLogger.i("source_info : " + source_info);

        source_info = paramBase64(source_info);

        return source_info;
    }

    private String paramBase64(String origin) {
        String param = origin;

        // Base64.DEFAULT wraps its output at 76 characters and ends it with a newline, so the
        // value carries line breaks. getBytes uses the platform default charset.
        String result = Base64.encodeToString(param.getBytes(), Base64.DEFAULT);

        return result;
    }

    /**
     * Element 1 of getWifiState, the BSSID without colons. This getter and getWifiMtid each run
     * their own Wi-Fi query, so one map build asks WifiManager twice.
     */
    private String getWifiMtxid() {
        String mtxid = "";
        String[] wifis = getWifiState();
        if (wifis != null && wifis.length >= 2) {
            mtxid = wifis[1];
        }

        return mtxid;
    }

    /**
     * Element 0 of getWifiState; it is empty when there is no connection info or the lookup fails.
     */
    private String getWifiMtid() {
        String mtid = "";
        String[] wifis = getWifiState();
        if (wifis != null && wifis.length >= 2) {
            mtid = wifis[0];
        }

        return mtid;
    }

    /**
     * WIFI网络状态
     *
     * @return
     */
    private String[] getWifiState() {
        String mtid = "";       // md5 of wifi ssid
        String mtxid = "";      // wifi bssid without ':'

        // Both values start empty, so every exit returns a two-element array.
        String[] mtids = {mtid, mtxid};
        try {
            WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // With no connection info, both values are returned empty.
            if (wifiInfo == null) {
                return mtids;
            }

            String ssid = wifiInfo.getSSID();
            String bssid = wifiInfo.getBSSID();

            if (!TextUtils.isEmpty(ssid)) {
                // getSSID usually returns the name wrapped in double quotes, so the quotes are
                // part of the encoded bytes.
                mtid = AutoTrackMd5Utils.encode(ssid.getBytes());
            }

            if (!TextUtils.isEmpty(bssid) && bssid.contains(":")) {
                // Gives the colon-free form, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". A
                // BSSID with no colon is dropped and the value stays empty.
                mtxid = bssid.replaceAll(":", "");
            }

            String[] ret = {mtid, mtxid};

            return ret;
        } catch (Throwable e) {
            // return the values collected so far
            return new String[]{mtid, mtxid};
        }
    }

    /**
     * 获取IMSI号，国际移动用户识别码（IMSI：International Mobile Subscriber Identification Number）
     *
     * @return
     */
    private String genImsi() {
        // Each telephony getter starts from "" and keeps it when the call throws, such as a
        // SecurityException when phone-state permission is missing. A null from the platform is
        // returned as null.
        String ret = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            ret = tm.getSubscriberId();
        } catch (Exception e) {
            AutoTrackLogger.e("getSubscriberId failed");
        }

        return ret;
    }

    /**
     * 获取IMEI号，IMEI是International Mobile Equipment Identity （国际移动设备标识）的简称
     *
     * @return
     */
    private String genImei() {
        String ret = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            ret = tm.getDeviceId();
        } catch (Exception e) {
            AutoTrackLogger.e("getDeviceId failed");
        }

        return ret;
    }

    /**
     * 获取iccid号
     *
     * @return
     */
    private String genIccid() {
        String ret = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            ret = tm.getSimSerialNumber();
        } catch (Exception e) {
            AutoTrackLogger.e("getSimSerialNumber failed");
        }
        return ret;
    }

    /**
     * 获取网络状态
     *
     * @return
     */
    public String getNetWorkName() {

        // Maps the numeric class from getNetType to a label via getNetworkName: 1 gives "", 2
        // "Cmwap", 3 "ctwap", 4 "GPRS", 5 "3G" or "4G", and 6 "wifi".
        int netWorkType = getNetType();
        return getNetworkName(netWorkType);
    }

    /**
     * 获取网络类型
     *
     * @return
     */
    private int getNetType() {
        // 1 is the result for no active network, a null APN or any exception, and it turns into an
        // empty label.
        int ret = 1;

        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                info.getSubtypeName();
                // A transport of any of these five types counts as 6 and skips the APN checks.
                if (info.getType() == ConnectivityManager.TYPE_WIFI
                        || (info.getType() == ConnectivityManager.TYPE_BLUETOOTH)
                        || (info.getType() == ConnectivityManager.TYPE_WIMAX)
                        || (info.getType() == ConnectivityManager.TYPE_ETHERNET)
                        || (info.getType() == ConnectivityManager.TYPE_DUMMY)) {
                    ret = 6;
                }
            }

            if (ret != 6 && info != null) {
                String strApn = null;
                String defaultHost = "";

                // The APN and proxy are read only when AT_LEASET_17 is true; otherwise strApn
                // stays null and the result stays 1.
                if (AndroidVersion.AT_LEASET_17) {
                    strApn = info.getExtraInfo();
                    defaultHost = Proxy.getDefaultHost();
                }


                if (strApn != null) {
                    // The proxy test comes first, so a matching default host gives 2 even for an
                    // APN listed below. Otherwise a listed APN gives 5, "ctwap" gives 3, any APN
                    // containing "wap" gives 2, and the rest give 5. Matching ignores case, so
                    // "CMNET" gives 5.
                    if (!TextUtils.isEmpty(defaultHost) && defaultHost.trim().contains("10.0.0.172")) {
                        ret = 2;
                    } else if ("cmnet".equalsIgnoreCase(strApn) ||
                            "3gnet".equalsIgnoreCase(strApn) ||
                            "uninet".equalsIgnoreCase(strApn) ||
                            "#777".equalsIgnoreCase(strApn) ||
                            "ctnet".equalsIgnoreCase(strApn) ||
                            "internet".equalsIgnoreCase(strApn) ||
                            "wap.tim.it".equalsIgnoreCase(strApn)) {
                        ret = 5;
                    } else if ("ctwap".equalsIgnoreCase(strApn)) {
                        ret = 3;
                    } else if ("cmwap".equalsIgnoreCase(strApn) ||
                            "3gwap".equalsIgnoreCase(strApn) ||
                            "uniwap".equalsIgnoreCase(strApn) ||
                            (strApn != null && strApn.toLowerCase().indexOf("wap") != -1)) {
                        ret = 2;
                    } else {
                        ret = 5;
                    }
                }

                String mNetTypeStr = info.getSubtypeName();
                // The subtype refines 5: a CDMA subtype without "evdo", or a GPRS or EDGE subtype,
                // drops it to 4. For example, APN "internet" on subtype "EDGE" gives 4 and so the
                // label "GPRS".
                if (ret == 5) {

                    if (mNetTypeStr != null && mNetTypeStr.toLowerCase().indexOf("cdma") != -1) {
                        if (mNetTypeStr.toLowerCase().indexOf("evdo") != -1) {
                            ret = 5;
                        } else {
                            ret = 4;
                        }
                    } else if (mNetTypeStr != null && (mNetTypeStr.toLowerCase().indexOf("gprs") != -1 ||
                            mNetTypeStr.toLowerCase().indexOf("edge") != -1)) {
                        ret = 4;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 网络状态变为文本描述
     *
     * @param netWorkType
     * @return
     */
    private String getNetworkName(int netWorkType) {

        String conn = "";

        switch (netWorkType) {
            // Case 5 asks getNetWorkType again and reports "4G" only when that answer is "4G";
            // "2G", "WAP", "UNKNOWN" or null all become "3G".
            case 5:

                String netType = getNetWorkType();
                if ("4G".equalsIgnoreCase(netType)) {
                    conn = "4G";
                } else {
                    conn = "3G";
                }
                break;

            case 4:
                conn = "GPRS";
                break;

            case 2:
                conn = "Cmwap";
                break;

            case 3:
                conn = "ctwap";
                break;

            case 6:
            case 7:
                conn = "wifi";
                break;

            // Any other value, including the fallback 1, gives an empty label.
            default:
                conn = "";
        }

        return conn;
    }

    /**
     * 获取网络类型描述
     *
     * @return
     */
    public String getNetWorkType() {

        // Returns a label rather than throwing when the service is missing or no network is
        // connected. A type that is neither WIFI nor MOBILE returns null.
        String mNetWorkType = null;

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            mNetWorkType = "ConnectivityManager not found";
            return mNetWorkType;
        }

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
            mNetWorkType = "UNKNOWN";
            return mNetWorkType;
        }

        String typeName = activeNetInfo.getTypeName();
        if (typeName.equalsIgnoreCase("WIFI")) {
            mNetWorkType = "WIFI";
        } else {
            if (typeName.equalsIgnoreCase("MOBILE")) {
                // A non-empty default proxy host makes any mobile link "WAP" without checking the
                // radio type.
                String defaultHost = Proxy.getDefaultHost();
                if (TextUtils.isEmpty(defaultHost)) {
                    mNetWorkType = mobileNetworkType();
                } else {
                    mNetWorkType = "WAP";
                }
            }
        }

        return mNetWorkType;
    }

    /**
     * 获取手机网络类型
     *
     * @return
     */
    private String mobileNetworkType() {

        String mType = "UNKNOWN";

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            mType = "TM==null";
            return mType;
        }

        // Groups the telephony network code into a generation. A code not listed here, including
        // ones added in later platform versions, counts as "4G".
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                mType = "UNKNOWN";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                mType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                mType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                mType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                mType = "4G";
                break;
            default:
                mType = "4G";
                break;
        }

        return mType;
    }

}
