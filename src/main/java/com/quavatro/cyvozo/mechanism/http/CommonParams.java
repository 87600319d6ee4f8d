package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.autotrack.AutoTrackManager;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-request common parameters. toString renders them as a query string; toMap and toHttpParams
 * give unencoded key/value pairs.
 */
public class CommonParams {
    public String userAgent;
    public String locale;
    public String clientVersion;
    public String userId;
    public String sessionId;
    public String channelCode;
    public String deviceId;
    public String sdkVersion;
    public String osVersion;
    public String connType;
    public String icc;
    public String mtid;
    public String mtxid;
    public String protocol;
    public String logId;
    public String imsi;
    public String imei;
    public String ndid = "";
    public String appId;
    public String smid;
    public String cpu;
    public String ram;

    /**
     * Only ua, mtid, mtxid, smid and logid are URL-encoded. Every other field goes in raw, and a
     * null field appears as the literal text "null". source_info comes last with no trailing "&".
     */
    @Override
    public String toString() {
        StringBuffer params = new StringBuffer();

        // ua here comes from AppConfig.userAgent, not the userAgent field, and vv comes from
        // SDKToolkit.Version(), not sdkVersion. The string can therefore differ from toMap for the
        // same object.
        params.append("lc=").append(locale).append("&")
                .append("cv=").append(clientVersion).append("&")
                .append("cc=").append(channelCode).append("&")
                .append("ua=").append(encodedUserAgent()).append("&")
                .append("uid=").append(userId).append("&")
                .append("sid=").append(sessionId).append("&")
                .append("devi=").append(deviceId).append("&")
                .append("imsi=").append(imsi).append("&")
                .append("imei=").append(imei).append("&")
                .append("icc=").append(icc).append("&")
                .append("conn=").append(connType).append("&")
                .append("vv=").append(SDKToolkit.Version()).append("&")
                .append("aid=").append(appId).append("&")
                .append("osversion=").append(osVersion).append("&")
                .append("mtid=").append(urlEncode(mtid)).append("&")
                .append("mtxid=").append(urlEncode(mtxid)).append("&")
                .append("proto=").append(protocol).append("&")
                .append("smid=").append(urlEncode(smid)).append("&")
                .append("logid=").append(urlEncode(logId)).append("&")
                .append("cpu=").append(cpu).append("&")
                .append("ram=").append(ram).append("&")
                .append("ndid=").append(ndid).append("&")
                .append("source_info=").append(AutoTrackManager.getInstance().getSourceInfo())
        ;
        return params.toString();
    }

    /**
     * Values are stored unencoded and may be null. HashMap keeps no key order.
     */
    public Map toMap() {

        Map<String, String> optional = new HashMap<String, String>();

        optional.put("lc", locale);
        optional.put("cv", clientVersion);
        optional.put("cc", channelCode);
        optional.put("ua", userAgent);
        optional.put("uid", userId);
        optional.put("sid", sessionId);
        optional.put("devi", deviceId);
        optional.put("imsi", imsi);
        optional.put("imei", imei);
        optional.put("icc", icc);
        optional.put("conn", connType);
        optional.put("vv", sdkVersion);
        optional.put("aid", appId);
        optional.put("osversion", osVersion);
        optional.put("proto", protocol);
        optional.put("smid", smid);
        optional.put("mtid", mtid);
        optional.put("mtxid", mtxid);
        optional.put("logid", logId);
        optional.put("cpu", cpu);
        optional.put("ram", ram);
        optional.put("ndid", ndid);
        optional.put("source_info", AutoTrackManager.getInstance().getSourceInfo());

        return optional;
    }

    public HttpParams toHttpParams() {

        HttpParams params = new HttpParams();

        params.put("lc", locale);
        params.put("cv", clientVersion);
        params.put("cc", channelCode);
        params.put("ua", userAgent);
        params.put("uid", userId);
        params.put("sid", sessionId);
        params.put("devi", deviceId);
        params.put("imsi", imsi);
        params.put("imei", imei);
        params.put("icc", icc);
        params.put("conn", connType);
        params.put("vv", sdkVersion);
        params.put("aid", appId);
        params.put("osversion", osVersion);
        params.put("proto", protocol);
        params.put("smid", smid);
        params.put("mtid", mtid);
        params.put("mtxid", mtxid);
        params.put("logid", logId);
        params.put("cpu", cpu);
        params.put("ram", ram);
        params.put("ndid", ndid);
        params.put("source_info", AutoTrackManager.getInstance().getSourceInfo());

        return params;
    }

    /**
     * If encoding throws, the input comes back unchanged. A null param makes URLEncoder throw, so
     * null is returned and then appended as "null". Example: "a b&c" becomes "a+b%26c".
     */
    private String urlEncode(String param) {

        String encodeStr = param;
        try {
            encodeStr = URLEncoder.encode(param, "UTF-8");
        } catch (Exception e) {
            IKLog.error("paramEncoder Error:%s", param);
        }
        return encodeStr;
    }

    /**
     * Spaces are stripped before encoding, e.g. "Foo 1.0 (x)" becomes "Foo1.0%28x%29". Returns ""
     * only if UTF-8 is unsupported. AppConfig.userAgent must be non-null, because a
     * NullPointerException is not caught here.
     */
    private String encodedUserAgent() {

        String ua = "";
        try {
            ua = URLEncoder.encode(AppConfig.userAgent.replace(" ", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            IKLog.error("getUaEncoder Error");
        }
        return ua;
    }
}
