/*
 * Classifies the active connection into an integer code: 1 means no network, 2 a cmwap-style
 * proxy, 3 ctwap, 4 a 2G data type, 5 other mobile, and 6 Wi-Fi or similar. The code is published
 * through AppConfig2.networkType, which getNetworkMode reads. detectNetworkType checks the
 * connection type first. For a mobile link it reads the APN and proxy from the preferred-APN
 * provider or from NetworkInfo, maps them to a code, and narrows code 5 to 4 by subtype name. It
 * also keeps a static lastApn category. Helpers turn codes into APN categories and display names,
 * and several wrappers rerun detection on each call.
 */
package com.quavatro.cyvozo.mechanism.network;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;
import com.quavatro.cyvozo.base.utils.io.BooleanPreference;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.mechanism.config.AppConfig2;

public class Network {

    /**
     * 首选 APN
     */
    private static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * The initial "start" literal is tested by reference (lastApn != "start") in
     * detectNetworkType. Since string literals are interned, that test is false until lastApn has
     * been assigned another string.
     */
    private static String lastApn = "start";

    /**
     * 表示网络状态的枚举
     */
    public enum NetworkMode {
        NO_AVAILABLE_NETWORK, //无可用网络
        NET_WORK_OK // 网络正常
    }

    /**
     * 网络状态判断
     */
    public static NetworkMode getNetworkMode() {
        // Performs no detection itself; it reflects the code stored by the last detectNetworkType
        // call, and only code 1 counts as unavailable.
        if (AppConfig2.networkType == 1) {
            return NetworkMode.NO_AVAILABLE_NETWORK;
        }

        return NetworkMode.NET_WORK_OK;
    }

    /**
     * Only codes 2, 3 and 4 return true.
     */
    public static boolean isMobileType(int type) {
        if (type == 2 || type == 3 || type == 4) {
            return true;
        }
        return false;
    }

    public static boolean isWifiType(int type) {
        if (type == 6) {
            return true;
        }
        return false;
    }


    /**
     * 检测网络类型 cmwap=移动代理(cmwap接入点)  cmnet=移动互联网(cmnet接入点)
     * uniwap=联通代理(uniwap接入点)  uninet=联通互联网(uninet接入点)
     * ctnet=电信互联网(ctnet接入点) ctwap=电信代理(ctwap接入点)
     * <p/>
     * 1,无可用网络 2,cmwap 3,ctwap 4,cdma/gprs 5,3g4g 6,wifi
     */
    public static int detectNetworkType(Context context) {
        // Stays 1 when there is no active NetworkInfo, and is also what is returned if a Throwable
        // is thrown before any reassignment.
        int mNetworkType = 1;
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (null != info) {
                info.getSubtypeName();
                // Wi-Fi, Bluetooth, dummy, Ethernet and WiMAX connections are all reported as code
                // 6.
                if ((info.getType() == ConnectivityManager.TYPE_WIFI)
                        || (info.getType() == ConnectivityManager.TYPE_BLUETOOTH)
                        || (info.getType() == ConnectivityManager.TYPE_DUMMY)
                        || (info.getType() == ConnectivityManager.TYPE_ETHERNET)
                        || (info.getType() == ConnectivityManager.TYPE_WIMAX)) {
                    mNetworkType = 6;
                }
            }

            if (mNetworkType != 6 && info != null) {
                String net_apn = null;
                String proxy = "";
                // When apnQueryRestricted is set, the provider is not queried: the APN comes from
                // the NetworkInfo extra info and the proxy from the system default host.
                if (AndroidFeatures.apnQueryRestricted) {
                    net_apn = info.getExtraInfo();
                    proxy = Proxy.getDefaultHost();
                } else {
                    Cursor c = null;
                    try {
                        // The projection order makes column 1 the apn and column 3 the proxy,
                        // which the reads below rely on. If the query or any read throws, the
                        // catch leaves net_apn null, so the name mapping is skipped.
                        c = context.getContentResolver().query(PREFER_APN_URI,
                                new String[]{"_id", "apn", "type", "proxy"}, null, null, null);
                        // 移动到第一条记录
                        c.moveToFirst();

                        int counts = c.getCount();

                        // Provider data is used only when useExtraInfoApn is off and there is at
                        // most one row; otherwise the APN and proxy come from NetworkInfo and the
                        // system proxy.
                        if (!AppConfig2.useExtraInfoApn && counts <= 1) {
                            // 如果只有一个apn，就是当前使用的apn
                            if (counts != 0) {
                                if (!c.isAfterLast()) {
                                    // 提取apn、proxy
                                    net_apn = c.getString(1);
                                    proxy = c.getString(3);
                                } else {
                                    // With one row but the cursor past it, the whole preferred-APN
                                    // row is queried again and the "user" column is read as the
                                    // APN name.
                                    Cursor userCursor = context.getContentResolver().query(PREFER_APN_URI, null, null, null, null);
                                    try {
                                        userCursor.moveToFirst();
                                        net_apn = userCursor.getString(userCursor.getColumnIndex("user"));
                                    } catch (Exception e) {
                                        ThrowableExtension.printStackTrace(e);
                                    } finally {
                                        BooleanPreference.close(userCursor);
                                    }
                                }
                            } else {
                                // No preferred APN rows: the code becomes 5 while net_apn stays
                                // null, so only the subtype refinement below can change it.
                                mNetworkType = 5;
                            }
                        } else {
                            net_apn = info.getExtraInfo();
                            proxy = Proxy.getDefaultHost();
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    } finally {
                        BooleanPreference.close(c);
                    }
                }
                Logger.debugRecord(true, "net apn:%s", new Object[]{net_apn});
                Logger.debugRecord(true, "net proxy:%s", new Object[]{proxy});

                if (null != net_apn) {
                    if (!StringUtils.isBlank(proxy) && proxy.trim().contains("10.0.0.172")) {
                        mNetworkType = 2;
                        Logger.debug("手机网络有代理地址 10.0.0.172");
                    } else if ("cmnet".equalsIgnoreCase(net_apn)
                            || "3gnet".equalsIgnoreCase(net_apn)
                            || "uninet".equalsIgnoreCase(net_apn)
                            || "#777".equalsIgnoreCase(net_apn)
                            || "ctnet".equalsIgnoreCase(net_apn)
                            || "internet".equalsIgnoreCase(net_apn)
                            || "wap.tim.it".equalsIgnoreCase(net_apn)) {
                        mNetworkType = 5;
                    } else if ("ctwap".equalsIgnoreCase(net_apn)) {
                        mNetworkType = 3;
                    } else if ("cmwap".equalsIgnoreCase(net_apn)
                            || "3gwap".equalsIgnoreCase(net_apn)
                            || "uniwap".equalsIgnoreCase(net_apn)
                            || ((net_apn != null) && net_apn.toLowerCase().indexOf("wap") != -1)) {
                        mNetworkType = 2;
                    } else {
                        mNetworkType = 5;
                    }
                }

                String mNetTypeStr = info.getSubtypeName();
                Logger.debugRecord(true, "net mNetTypeStr:%s", new Object[]{mNetTypeStr});
                // Only code 5 is narrowed. A subtype with "cdma" stays 5 if it also has "evdo",
                // otherwise it becomes 4: "CDMA - EvDo rev. A" gives 5, while "CDMA - 1xRTT" gives
                // 4. "GPRS" or "EDGE" gives 4, and "LTE" stays 5.
                if (mNetworkType == 5) {
                    if (mNetTypeStr != null
                            && mNetTypeStr.toLowerCase().indexOf("cdma") != -1) {
                        if (mNetTypeStr.toLowerCase().indexOf("evdo") != -1) {
                            // 3g ,active
                            mNetworkType = 5;
                        } else {
                            // 2g,cdma/gprs
                            mNetworkType = 4;
                        }
                    } else if (mNetTypeStr != null
                            && (mNetTypeStr.toLowerCase().indexOf("gprs") != -1 || mNetTypeStr
                            .toLowerCase().indexOf("edge") != -1)) {
                        mNetworkType = 4;
                    }
                }
            }

            if (mNetworkType == 1 && info != null && info.isConnected()) {
            }

            // 检测这次的网络类型有没有修改
            if (mNetworkType != AppConfig2.networkType) {
                AppConfig2.networkType = mNetworkType;
            }

            // Codes 2 and 3 give "wap", 4 and 5 give "net", 6 gives "wifi", and 1 gives "".
            String apn = getApnName(mNetworkType);
            Logger.debugRecord(true, "net apn1:%s", new Object[]{apn});
            boolean checkImsiChanged = false;
            boolean getuniphn = false;
            if ("wap".equals(apn)) {
            } else if ("net".equals(apn)) {
            }

            // For these SIMs, lastApn is updated here only when apn is non-empty, differs from
            // lastApn and lastApn no longer holds the initial "start" literal.
            if (isChinaMobileSim()) {
                if (lastApn == null) {
                    lastApn = "";
                }
                if ((!"".equals(apn) && !apn.equals(lastApn) || checkImsiChanged)
                        && lastApn != "start" && !"".equals(apn)) {
                    lastApn = apn;
                    Logger.debugRecord(true, "use FreeFlowOpen network set net_apn>>%s", new Object[]{apn});
                }
                Logger.debugRecord(true, "net net_apn:%s", new Object[]{lastApn});
            } else if (checkImsiChanged || getuniphn) {
                if (lastApn == null) {
                    lastApn = "";
                }
                if ((!"".equals(apn) && !apn.equals(lastApn) || checkImsiChanged || getuniphn)
                        && lastApn != "start" && !"".equals(apn)) {
                    lastApn = apn;
                    Logger.debugRecord(true, "use FreeFlowOpen network set net_apn>>%s", new Object[]{apn});
                }
            }

            // Any non-empty apn then overwrites lastApn. After a call returning 6, for example,
            // lastApn is "wifi"; a call returning 1 leaves it unchanged.
            if (!"".equals(apn)) {
                lastApn = apn;
                Logger.debugRecord(true, "use FreeFlowOpen network set net_apn>>%s", new Object[]{apn});
            }
            Logger.debugRecord(true, "net net_apn2:%s", new Object[]{lastApn});

        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
        Logger.debugRecord(true, "net type:%s", new Object[]{mNetworkType});
        return mNetworkType;
    }


    /**
     * 根据网络类型得到对应的apn名字
     */
    private static String getApnName(int netType) {
        switch (netType) {
            case 2:
            case 3:
                return "wap";

            case 4:
            case 5:
                return "net";

            case 6:
            case 7:
                return "wifi";
        }
        return "";
    }

    /**
     * Code 5 is labelled "4G" only when TelephonyManager reports LTE; "3G", "2G" or an unknown
     * class all give "3G". Unlisted codes, including 1, give "".
     */
    public static String getNetworkTypeName(int netType) {
        switch (netType) {
            case 5:
                if ("4G".equalsIgnoreCase(getMobileNetworkClass(ResourceUtils.getContext()))) {
                    return "4G";
                }
                return "3G";
            case 3:
                return "ctwap";
            case 2:
                return "Cmwap";
            case 6:
            case 7:
                return "wifi";
            case 4:
                return "GPRS";
        }
        return "";
    }

    /**
     * Checks availability, not connection; a null active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return (info != null && info.isAvailable());
    }

    /**
     * ConnectivityManager returns null here when there is no active default network.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo();
    }


    /**
     * 根据 IMSI 前缀判断是否为中国移动 SIM 卡
     */
    public static boolean isChinaMobileSim() {
        Logger.debugRecord(true, "net PhoneInfoConfig.imsi:%s", new Object[]{AppConfig2.imsi});
        // Only IMSIs starting with 46000, 46002 or 46007 match; a null or blank IMSI gives false.
        if (!StringUtils.isBlank(AppConfig2.imsi)
                && (AppConfig2.imsi.startsWith("46000") || AppConfig2.imsi.startsWith("46002") || AppConfig2.imsi.startsWith("46007"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * "4G" on LTE, "3G" or "2G" by the mobile network type, "" when unknown.
     */
    private static String getMobileNetworkClass(Context context) {
        android.telephony.TelephonyManager telephony =
                (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return "";
        }
        int type;
        // If reading the network type is refused with a SecurityException, for example when the
        // app lacks the needed phone permission, the class is reported as unknown ("").
        try {
            type = telephony.getNetworkType();
        } catch (SecurityException e) {
            return "";
        }
        switch (type) {
            case android.telephony.TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
            case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
            case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
            case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G";
            case android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "";
            // Every other known type, such as UMTS, HSPA or NR, is reported as "3G".
            default:
                return "3G";
        }
    }

    /**
     * Whether the current network is a mobile one.
     */
    public static boolean isMobileType(Context context) {
        // Runs a full detection on each call, including the provider query and the write to
        // AppConfig2.networkType. Code 5 is reported as not mobile, because isMobileType(int)
        // accepts only 2, 3 and 4.
        return isMobileType(detectNetworkType(context));
    }

    /**
     * Whether the current network is of type (a detectNetworkType code).
     */
    public static boolean isNetworkType(int type) {
        // Also reruns full detection on each call, using the application context from
        // ResourceUtils.
        return detectNetworkType(ResourceUtils.getContext()) == type;
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }
}
