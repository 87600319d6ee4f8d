/*
 * Shared constants and process-wide settings for the tracking code. It holds log type strings,
 * event ids, int codes for click kinds and network types, and mutable static values that
 * initialisation fills in and the timers read.
 */
package com.quavatro.cyvozo.autotrack;

public class AutoTrackConstants {

    public static final String TAG = "AutoTrack";

    public static final String LOG_TYPE_BASE = "basic";
    public static final String LOG_TYPE_ACTION = "action";
    public static final String LOG_TYPE_CLICK = "click";
    public static final String LOG_TYPE_QUALITY = "quality";
    public static final String LOG_TYPE_BATCH = "batch";
    public static final String LOG_TYPE_PAGE = "visit";
    public static final String LOG_TYPE_OTHER = "other";

    /**
     * Event ids. The manager prefixes each with the biz value and an underscore, so biz "shop"
     * gives "shop_app_click", and an empty biz gives plain "app_click".
     */
    public static final String MD_EID_CLICK = "app_click";
    public static final String MD_EID_PAGE_IN = "app_view_screen_in";
    public static final String MD_EID_PAGE_LEAVE = "app_view_screen_leave";
    public static final String MD_EID_HEART_BEAT = "app_heartbeat";
    public static final String MD_EID_START = "app_start";
    public static final String MD_EID_END = "app_end";

    public static final String BIZ_BEHAVIOR = "monitor_behavior";


    /**
     * Codes repeat across groups: NONE and COMMON_CLICK are both 0x01, and LONG_CLICK and CMWAP
     * are both 0x02. An int is only meaningful together with the group it came from.
     */
    public static final int UNKNOWN = 0x00;
    public static final int NONE = 0x01;
    public static final int COMMON_CLICK = 0x01;
    public static final int LONG_CLICK       = 0x02;//longclick

    public static final int CMWAP = 0x02;
    public static final int CTWAP = 0x03;
    public static final int TYPE_2G = 0x04;
    public static final int TYPE_3G = 0x05;
    public static final int WIFI = 0x06;
    public static final int WIRED = 0x07;


    public static final String encodedTextA = "\u4e6c\u4e75\u4e16\u4e4a\u4e71\u4e50\u4e4d\u4e19\u4e12\u4e06\u4e44\u4e46\u4e76\u4e5a\u4e6f\u4e66\u4e4d\u4e13\u4e6e\u4e61\u4e4c\u4e58\u4e69";
    public static final String encodedTextB = "\u4e4e\u4e4e\u4e4e\u4e4e\u4e4e\u4e4e\u4e4e\u4e53\u4e48\u4e55\u4e41\u4e53\u4e48\u4e55\u4e41\u4e53\u4e48\u4e53\u4e55\u4e53\u4e48\u4e53\u4e48";
    public static final String CMWAP_PROXY = "10.0.0.172";


    /**
     * Both stay null until initAutoTrack sets them. The upload URL is stored before the config URL
     * is checked, so a config with an empty config URL leaves only the upload URL set.
     */
    public static String AUTO_TRACK_CONFIG_URL = null;
    public static String AUTO_TRACK_UPLOAD_URL = null;

    public static volatile int            MAX_COUNT_RETAIN_IN_QUEUE = 2000;
    /**
     * Seconds, used for the failed-data retry timer when the config's retryInterval is not
     * positive: 10 * 1000 gives a 10000 ms period.
     */
    public static volatile int              DEFAULT_RETRY_INTERVAL     = 10;//default 10 secs

    /**
     * Copied from AutoTrackConfig.debuggable on each initAutoTrack call that passes the URL and
     * interval checks.
     */
    public static boolean isDebug = false;

}
